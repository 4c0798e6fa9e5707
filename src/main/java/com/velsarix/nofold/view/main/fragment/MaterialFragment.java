/*
 * Fetches the list of material categories over Retrofit and RxJava, doing the request on an IO
 * thread and receiving results on the Android main thread. A successful response (code 1) builds a
 * ViewPager adapter from the category list and a MagicIndicator tab strip bound to it, one tab per
 * category. Any other code shows a no-data message. A request error shows a network-failure
 * message together with a retry button that repeats the same request. The request starts from
 * onCreateView, and onDestroyView unsubscribes the subscription and clears mHandler.
 */
package com.velsarix.nofold.view.main.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velsarix.nofold.R;
import com.velsarix.nofold.adapter.Wechatviewpageadapter;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Materialtypeentity;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 朋友圈素材
 */
public class MaterialFragment extends Fragment {
    private Wechatviewpageadapter adapter;
    private ViewPager viewpager;
    private MagicIndicator magicIndicator;
    private TextView tv_no_date;
    private Button loaddata;
    /**
     * Holds only the subscription from the most recent getClassify call; each call replaces it,
     * and onDestroyView unsubscribes this one.
     */
    private Subscription subscription;

    public MaterialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_material, container, false);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        loaddata = view.findViewById(R.id.loaddata);
        loaddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button reruns the same request; it is shown only after onError.
                getClassify();
            }
        });
        viewpager = view.findViewById(R.id.view_pagers);
        magicIndicator = view.findViewById(R.id.magic_indicators);
        // Runs after the view fields are assigned, because the response callbacks use tv_no_date,
        // loaddata, viewpager and magicIndicator.
        getClassify();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of a pending response so its callbacks do not touch the views after they
        // are destroyed.
        subscription.unsubscribe();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置tab的具体内容，使用的是三方框架
     */
    private void initMagicIndicator(List<Materialtypeentity.InfoBean> info) {
        // 初始化viewPage
        adapter = new Wechatviewpageadapter(getChildFragmentManager(), info);
        // A new adapter is created on every successful load, replacing the ViewPager's previous
        // pages.
        viewpager.setAdapter(adapter);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero tabs instead of an exception.
                return info == null ? 0 : info.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.WHITE);
                colorTransitionPagerTitleView.setSelectedColor(Color.WHITE);
                // Tab titles come from each category's name, in list order, so tab index i matches
                // adapter page i.
                colorTransitionPagerTitleView.setText(info.get(index).getName());
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the ViewPager to that page; ViewPagerHelper.bind
                        // keeps the indicator in step with swipes.
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed indicator_line_width dimension
                // instead of sizing it to the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                indicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding connects the pager's scroll and page events to the indicator, so it must follow
        // setNavigator.
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    public void getClassify() {
        // subscribeOn puts the network call on the IO scheduler, and observeOn delivers onNext and
        // onError on the main thread, so the view updates below run there.
        subscription = ApiRetrofit.getInstance().getApiService().getallList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Materialtypeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // The network-failure text and the retry button are shown together so the
                        // user can request again.
                        tv_no_date.setText("网络故障");
                        tv_no_date.setVisibility(View.VISIBLE);
                        loaddata.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(final Materialtypeentity response) {
                        System.out.println(response);
                        // Only code 1 counts as success; any other code hides the retry button and
                        // shows the no-data text.
                        if (response.getCode() == 1) {
                            // Posting queues the tab setup as a later message on mHandler's looper
                            // instead of running it inside onNext.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_no_date.setVisibility(View.GONE);
                                    loaddata.setVisibility(View.GONE);
                                    Log.d("print", getClass().getSimpleName() + ">>>>---xx---------->" +
                                            response.getInfo());
                                    initMagicIndicator(response.getInfo());
                                }
                            });
                        } else {
                            tv_no_date.setText("暂无数据");
                            tv_no_date.setVisibility(View.VISIBLE);
                            loaddata.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Instance fields are initialized before the constructor body, so this handler exists before
     * any lifecycle method uses it, even though it is declared last.
     */
    public Handler mHandler = new Handler();
}
