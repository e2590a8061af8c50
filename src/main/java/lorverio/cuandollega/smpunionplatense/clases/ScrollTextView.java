package lorverio.cuandollega.smpunionplatense.clases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Texto de una linea que se desplaza de derecha a izquierda y vuelve a empezar.
 */
public class ScrollTextView extends TextView {

	/** Milisegundos por pixel recorrido. */
	private static final int VELOCIDAD = 15;

	private Scroller scroller;
	private boolean pausado = true;

	public ScrollTextView(Context context) {
		super(context);
		setSingleLine();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	/**
	 * Empieza desde afuera del borde derecho.
	 */
	public void startScroll() {
		pausado = true;
		resumeScroll();
	}

	/**
	 * Desplaza el texto hasta que sale por el borde izquierdo.
	 */
	public void resumeScroll() {
		if (!pausado) {
			return;
		}
		setHorizontallyScrolling(true);
		scroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(scroller);
		int distancia = (int) getPaint().measureText(getText().toString()) + getWidth();
		scroller.startScroll(-getWidth(), 0, distancia, 0, VELOCIDAD * distancia);
		invalidate();
		pausado = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller != null && scroller.isFinished() && !pausado) {
			startScroll();
		}
	}
}
