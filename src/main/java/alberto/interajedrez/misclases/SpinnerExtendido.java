package alberto.interajedrez.misclases;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that also tells its listener when the position set is the one already selected, so that
 * re-selecting it reloads the form that depends on it.
 */
public class SpinnerExtendido extends Spinner {

	public SpinnerExtendido(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean misma = position == getSelectedItemPosition();
		super.setSelection(position);
		if (misma && getOnItemSelectedListener() != null)
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
	}
}
