/*
 * Lazily created singleton that exposes the version-info request as an RxJava Single, passing the
 * Retrofit call through RxUtil.handleResult.
 */
package com.ixdalio.yisuoyun.data.repository;

import com.ixdalio.yisuoyun.data.api.Api;
import com.ixdalio.yisuoyun.data.bean.returnDataBean;
import com.ixdalio.yisuoyun.util.RetrofitUtil;
import com.ixdalio.yisuoyun.util.RxUtil;

import io.reactivex.Single;

public class VersionInfoRepository {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile VersionInfoRepository instance;

    private VersionInfoRepository() {}

    public static VersionInfoRepository getInstance() {
        if (instance == null) {
            synchronized (VersionInfoRepository.class) {
                if (instance == null) {
                    instance = new VersionInfoRepository();
                }
            }
        }
        return instance;
    }
    /**
     * Built once, when the single instance is constructed.
     */
    private Api api = RetrofitUtil.getInstance().getApi(Api.class);

    public Single<returnDataBean> getVersionInfo() {
        return RxUtil.handleResult(api.getVersionInfo());
    }
}
