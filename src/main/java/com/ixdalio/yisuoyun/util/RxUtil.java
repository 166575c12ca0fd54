package com.ixdalio.yisuoyun.util;

import com.ixdalio.yisuoyun.data.bean.BaseResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * 统一处理结果
     * 用于订阅前结果处理，统一返回格式处理
     */
    public static <T>Single<T> handleResult(Single<BaseResponse<T>> single) {
        // Upstream work runs on the io scheduler. The mapped result is delivered on the Android
        // main thread.
        return single.subscribeOn(Schedulers.io())
                .map(response-> {
                    // A non-zero status becomes an ApiException. The server msg is replaced by a
                    // fixed text, and the status is kept as the code.
                    if (response.getStatus() != 0) {
                        throw new ApiException("服务器忙，请稍后再试！",response.getStatus());
                    }
                    return response.getReturnData();
                })
                .observeOn(AndroidSchedulers.mainThread());


    }
}
