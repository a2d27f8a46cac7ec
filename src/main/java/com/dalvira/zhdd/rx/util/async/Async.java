package com.dalvira.zhdd.rx.util.async;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Runs a function on a background thread and hands its value on to the main thread.
 */
public final class Async {
	private Async() {
	}

	public static <T> Observable<T> start(Func0<T> func) {
		return Observable.fromCallable(func).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
}
