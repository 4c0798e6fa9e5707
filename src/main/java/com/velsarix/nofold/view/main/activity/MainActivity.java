/*
 * Hosts the three tab fragments in one container and switches among them by showing one and hiding
 * the rest, so each tab keeps its state. On creation it shows the home tab and refreshes the
 * stored member flag from the server. getUserInfo is static so that LoginActivity can run the same
 * refresh after a login.
 */
package com.velsarix.nofold.view.main.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Userentity;
import com.velsarix.nofold.view.main.fragment.HomeFragment;
import com.velsarix.nofold.view.main.fragment.MaterialFragment;
import com.velsarix.nofold.view.main.fragment.ToolboxFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher: the home, material and toolbox tabs, home first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created once with the activity; showTab adds each fragment to the manager only the first
     * time it is picked.
     */
    private final Fragment[] tabs = {new HomeFragment(), new MaterialFragment(), new ToolboxFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.tab_home, R.id.tab_material, R.id.tab_toolbox};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so the anonymous listener can use it.
            final int index = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
        // The joinType resource is sent with every user call.
        getUserInfo(getString(R.string.joinType));
    }

    /**
     * Example: showTab(1) right after startup, when only home was added, adds material and hides
     * home; toolbox has never been added, so it is left alone.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index && !tabs[i].isAdded()) {
                transaction.add(R.id.main_content, tabs[i]);
            } else if (i == index) {
                transaction.show(tabs[i]);
            } else if (tabs[i].isAdded()) {
                transaction.hide(tabs[i]);
            }
        }
        // commit is asynchronous; the transaction runs on the main thread shortly afterwards.
        transaction.commit();
    }

    /**
     * Asks the server for the logged-in user and stores whether it is a member.
     */
    public static void getUserInfo(String joinType) {
        // Skips the request when nobody has logged in, since LoginActivity is what stores userID.
        if (SharedUtil.getString("userID") == null) {
            return;
        }
        // The request runs on the io scheduler and its result is handled on the main thread.
        ApiRetrofit.getInstance().getApiService().getUserInfo(SharedUtil.getString("userID"), joinType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Userentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the stored flag keeps its last value.
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Userentity response) {
                        // Only code 1 updates ismember; any other code leaves it unchanged.
                        if (response.getCode() == 1) {
                            SharedUtil.putBoolean("ismember", response.getInfo().isIsmember());
                        }
                    }
                });
    }
}
