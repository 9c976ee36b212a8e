/*
 * Shows the "my collections" menu under a title bar whose back arrow closes the screen; tapping
 * post_collect opens MyCollectPostActivity.
 */
package yodo.learnball.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;

public class MyCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        // Injection follows setContentView so the @OnClick handler binds to views in
        // activity_mycollect.
        ViewUtils.inject(this);
        getTitleActionBar().setTitle("我的收藏");
        getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Routes clicks by view id; each tap on post_collect starts MyCollectPostActivity.
     */
    @OnClick({R.id.post_collect, R.id.moment_collect})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.post_collect:
                Intent intent = new Intent(getApplicationContext(), MyCollectPostActivity.class);
                startActivity(intent);
                break;
        }
    }
}
