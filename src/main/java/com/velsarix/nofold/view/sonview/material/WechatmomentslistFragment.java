/*
 * Lists shareable moments material for one classify ID in a pull-to-refresh list, and lets the
 * user post an item's image and text to the WeChat timeline. getInstance stores the ID in the
 * arguments, and onActivityCreated copies it into id. The refresh and load-more listeners call
 * getWechatlist, which fetches one page at a time, appends it to WechatAdapter and advances page.
 * A share tap first needs write-storage permission, then loads the image with Glide on a worker
 * thread, saves it and hands it to shareWechatMoment. busy and subscription keep at most one list
 * request open, and both are reset when the view is destroyed.
 */
package com.velsarix.nofold.view.sonview.material;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.R;
import com.velsarix.nofold.adapter.WechatAdapter;
import com.velsarix.nofold.api.ApiRetrofit;
import com.velsarix.nofold.entity.Materialtypeentity;
import com.velsarix.nofold.entity.Wechatlistentity;
import com.velsarix.nofold.util.SDCardUtil;
import com.velsarix.nofold.util.Showbuffer;
import com.velsarix.nofold.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatmomentslistFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private RecyclerView recyclerView;
    private TextView tv_no_date;
    private WechatAdapter myAdapter;
    private String id;
    /**
     * Next page to request, starting at 1. A refresh sets it back to 1 and each completed request
     * adds one.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;
    /**
     * Used by the share worker thread to post the dialog close back. Handler() binds to the looper
     * of the thread that creates the fragment.
     */
    Handler handler = new Handler();

    /**
     * Checked before every share and passed to EasyPermissions when prompting, with request code
     * 1.
     */
    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only the classify ID is read back later, in onActivityCreated, where it becomes id for every
     * list request.
     */
    public static WechatmomentslistFragment getInstance(Materialtypeentity.InfoBean mInfoBean) {
        WechatmomentslistFragment fragment = new WechatmomentslistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", mInfoBean.getClassifyID());
        bundle.putString("name", mInfoBean.getName());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wechatlist, null);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        recyclerView = view.findViewById(R.id.rlhotarricles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new WechatAdapter(getContext());
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new WechatAdapter.OnItemClickListener() {
            @Override
            public void onsharewechatClick(View v, Wechatlistentity.InfoBean item, int position) {
                // Without the permission, the share is dropped after prompting, so the user has to
                // tap the item again once it is granted.
                if (!(EasyPermissions.hasPermissions(getActivity(), mPermissionList))) {
                    EasyPermissions.requestPermissions(WechatmomentslistFragment.this, "需要授权保存图片到sd卡", 1, mPermissionList);
                    return;
                }
                Showbuffer showbuffer = new Showbuffer().showDialog(getActivity());
                // submit() starts loading the image at its original size and returns a future;
                // nothing blocks until get() is called.
                FutureTarget<Bitmap> futureTarget = Glide.with(getActivity())
                        .asBitmap()
                        .load(item.getImg())
                        .submit();

                // get() blocks until the bitmap arrives, so loading, saving and launching the
                // share all run on this thread rather than the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // savePhotoToSD's returned path becomes the file to share. If that
                            // file does not exist the share ends quietly, but the finally block
                            // still clears the target and closes the dialog.
                            File file = new File(SDCardUtil.savePhotoToSD(futureTarget.get(), getActivity()));
                            if (!file.exists()) {
                                return;
                            }
                            shareWechatMoment(getActivity(), item.getContent(), file);
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + file.getPath());
                        } catch (final Exception e) {
                            e.printStackTrace();
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + e);
                        } finally {
                            // Releases the resources Glide holds for this request; v is the tapped
                            // view, used only to reach a Glide request manager.
                            Glide.with(v).clear(futureTarget);
                            // close the progress dialog whether sharing succeeded or not
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // closeDialog is posted through handler because this finally
                                    // block runs on the worker thread.
                                    showbuffer.closeDialog();
                                }
                            });
                        }

                    }
                }.start();

            }
        });


        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // The first page is loaded through autoRefresh and the refresh listener below, not by a
        // direct call to getWechatlist.
        refreshLayout.autoRefresh();
        refreshLayout.setHeaderMaxDragRate(1.5f);
        refreshLayout.setFooterMaxDragRate(1.5f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting page makes the request fetch the first page again. page == 1 is also
                // what selects the empty-list message in onNext.
                page = 1;
                myAdapter.refresh();
                getWechatlist(id);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more sends the current page value, which onCompleted has already moved one
                // past the last page received.
                getWechatlist(id);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getWechatlist sends whatever id holds when it runs, and it is filled here from the
        // arguments set by getInstance.
        id = getArguments().getString("id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting busy matters because the fragment instance and its fields can outlive its
        // view. A request cancelled here never reaches onCompleted or onError, so without this
        // reset busy would stay true and block every load in a new view.
        if (subscription != null)
            subscription.unsubscribe();
        busy = false;
    }


    /**
     * NameNotFoundException means the package is not installed.
     */
    private static boolean checkInstallation(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //分享到微信朋友圈
    public static void shareToWeChat(Context context, File mImage) {
        // Sends one image to the timeline screen as a multi-item send. Any Throwable, such as a
        // provider lookup failure, becomes a failure toast.
        try {
            if (!checkInstallation(context, "com.tencent.mm")) {
                return;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "xxxxxxxx");
            // Below Android N a file URI is passed directly. From N on, a file URI leaving the app
            // raises FileUriExposedException, so a content URI is built with authority package
            // name plus ".provider", which must match a provider declared in the manifest.
            ArrayList<Uri> imageList = new ArrayList<>();
            //转换成FileProvider方式的分享
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageList.add(Uri.fromFile(mImage));
            } else {
                imageList.add(FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider",
                        mImage));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the WeChat timeline share screen with text under the "Kdescription" extra and, when
     * mImage is an existing file, the image under EXTRA_STREAM. A null or missing image still
     * opens the screen with text only. The list fragment calls this from its share worker thread,
     * passing the activity as context.
     */
    public static void shareWechatMoment(Context context, String text, File mImage) {

        if (checkInstallation(context, "com.tencent.mm")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (mImage != null && mImage.isFile() && mImage.exists()) {
                Uri uri;
                // Same choice of URI as in shareToWeChat: a content URI from N on, a file URI
                // below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", mImage);
                } else {
                    uri = Uri.fromFile(mImage);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.putExtra("Kdescription", text);
            // NEW_TASK allows the launch from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by getWechatlist's callbacks and onDestroyView. While it is true, refresh and
     * load-more requests are ignored.
     */
    boolean busy = false;
    private Subscription subscription;

    private void getWechatlist(String id) {
        if (busy) {
            return;
        }
        busy = true;
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + id);
        // A missing user ID is sent as "no". page is sent as a string, together with the fixed
        // values "5" and "15".
        subscription = ApiRetrofit.getInstance().getApiService().getForClassify(SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID"), id, "" + page, "5", "15")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wechatlistentity>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext whenever the request succeeds, so page advances even
                        // when the reply code was not 1. For example, the first refresh asks for
                        // page 1, onNext appends it, and page becomes 2 for the next load-more.
                        busy = false;
                        page++;
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        busy = false;
                        // Both finish calls pass false, so whichever indicator is running stops as
                        // failed. The list stays hidden behind the error text until a later code-1
                        // reply shows it again.
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                        tv_no_date.setText("网络故障,请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Wechatlistentity response) {
                        System.out.println(response.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + id + response.toString());
                        // Code 1 appends the page and shows the list. A refresh in progress is
                        // finished afterwards in onCompleted.
                        if (response.getCode() == 1) {
                            recyclerView.setVisibility(View.VISIBLE);
                            myAdapter.addDatas(response.getInfo());
                            refreshLayout.finishLoadMore();
                            tv_no_date.setVisibility(View.GONE);
                        } else {
                            // Any other code on page 1 means there is nothing to show. On later
                            // pages, showType 1 or 2 explains why no more items come, and the
                            // footer is marked as having no more data, which stops further
                            // load-more.
                            if (page == 1) {
                                recyclerView.setVisibility(View.GONE);
                                tv_no_date.setVisibility(View.VISIBLE);
                                tv_no_date.setText("暂无热门素材");
                            } else {
                                if (response.getShowType() == 1) {
                                    ToastUtil.showLongToast(getContext(), "登录后可以查看更多");
                                }
                                if (response.getShowType() == 2) {
                                    ToastUtil.showLongToast(getContext(), "非会员只能查看5条素材，开通vip可无限制查看>");
                                }
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }


    /**
     * 请求权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 开启权限监听
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 请求成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting only logs; the share that asked for the permission is not retried.
        Log.d("print", "打印>>>>全部授权------------->");
    }

    /**
     * 请求失败
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Any denial, full or partial, offers a dialog that can open the app's settings. The
        // outcome returns in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        new AppSettingsDialog.Builder(this)
                .setTitle("温馨提示")
                .setRationale("需要获取读取手机存储，是否打开设置")
                .setPositiveButton("是")
                .setNegativeButton("不行")
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //这里是处理跳转设置界面以后的请求结果
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print", "onPermissionsDenied:------>自定义设置授权后返回APP");
            // After returning from settings, the permission is checked again and a toast is shown
            // if it is still missing. Even when it is granted, a share still needs a new tap.
            if (!EasyPermissions.hasPermissions(getContext(), mPermissionList)) {
                Toast.makeText(getContext(), "未授权读写SD卡权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
