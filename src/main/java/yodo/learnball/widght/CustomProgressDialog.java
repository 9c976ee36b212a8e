/*
 * Wraps a Dialog that shows a frame animation and a hint text and cannot be cancelled by touching
 * outside it. onStart shows the dialog, and the show callback starts the animation. onStop stops
 * the animation and dismisses the dialog. The isAnimating flag gates both methods, so repeated
 * onStart or onStop calls are ignored. getInstance separately caches a static CustomDialog.
 */
package yodo.learnball.widght;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import yodo.learnball.R;

public class CustomProgressDialog implements DialogInterface.OnKeyListener,DialogInterface.OnShowListener{

	private Context mContext;
	private  Dialog dialog;
	private static CustomDialog instance = null;
	private ImageView mImageView;
	private AnimationDrawable animationDrawable;
	private boolean isAnimating = false;
	private TextView mHint;

	public CustomProgressDialog(Context context) {

		mContext = context;
		View view = View.inflate(context, R.layout.common_progress_dialog, null);
		
		mImageView = (ImageView) view.findViewById(R.id.dialog_imageView);
		mHint = (TextView) view.findViewById(R.id.hint);
		dialog = new Dialog(context, R.style.dialog);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		mImageView.setBackgroundResource(R.drawable.qb_tenpay_loading);
		// From here animationDrawable is the background loaded from the resource; the cast
		// requires that resource to be an animation drawable.
		animationDrawable = (AnimationDrawable) mImageView.getBackground();
		dialog.setOnKeyListener(this);
	}

	public static CustomDialog getInstance(Context context)
	{
		// Lazy creation with no locking; the context from the first call is the one kept for every
		// later call.
		if(instance == null)
		{
			instance = new CustomDialog(context);
		}

		return instance;
	}

	public void setHint(String hint) {
		if (mHint!=null){
			mHint.setText(hint);
		}
	}

	public Boolean isAnimating(){
			return isAnimating;
		}

		public void onStart() {
			if (isAnimating == false) {
				isAnimating = true;
				// The listener is set before show() so that onShow fires and starts the animation
				// once the dialog appears.
				dialog.setOnShowListener(this);
				dialog.show();
			}
		}
		public void onStop() {
			if(isAnimating){
				animationDrawable.stop();
				isAnimating = false;
				dialog.dismiss();
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// The back key dismisses the dialog but leaves isAnimating true, so onStop must still
			// run before onStart can show it again. Returning false lets the default key handling
			// see the event too.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			    if (this.dialog!= null) { 
			        this.dialog.dismiss(); 
			    } 
			} 
			return false;
		}

		@Override
		public void onShow(DialogInterface dialog) {
			animationDrawable.start();	
}
}
