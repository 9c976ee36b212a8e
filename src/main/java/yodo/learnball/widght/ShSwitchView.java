/*
 * Switch subclass whose setOn and isOn simply map to setChecked and isChecked.
 */
package yodo.learnball.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** An on/off switch. */
public class ShSwitchView extends Switch {

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOn(boolean on) {
		setChecked(on);
	}

	public boolean isOn() {
		return isChecked();
	}
}
