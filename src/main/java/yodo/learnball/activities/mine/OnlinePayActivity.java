/*
 * Shows the online payment screen with a title and a back button that finishes the activity, and
 * turns its ShSwitchView on at startup; no listener is attached to the switch here.
 */
package yodo.learnball.activities.mine;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;
import yodo.learnball.widght.ShSwitchView;

public class OnlinePayActivity extends BaseActivity{
    @ViewInject(R.id.switchView)
    private ShSwitchView switchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay);
        // Must follow setContentView so switchView is found in the inflated layout before setOn is
        // called.
        ViewUtils.inject(this);
        getTitleActionBar().setTitle("在线支付");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlinePayActivity.this.finish();
            }
        });
        switchView.setOn(true);
    }


}
