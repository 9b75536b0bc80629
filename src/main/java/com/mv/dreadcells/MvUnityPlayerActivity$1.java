/*
 * Back-navigation callback that keeps its owning activity and implements onBackInvoked in native
 * code.
 */
package com.mv.dreadcells;

import android.window.OnBackInvokedCallback;

import np.dcc.protect.EntryPoint;

// クラス名とフィールド名はネイティブ実装から名前で参照されるため変更しない
class MvUnityPlayerActivity$1 implements OnBackInvokedCallback {
	final MvUnityPlayerActivity this$0;

	static {
		EntryPoint.stub(7);
	}

	MvUnityPlayerActivity$1(MvUnityPlayerActivity activity) {
		this$0 = activity;
	}

	@Override
	public native void onBackInvoked();
}
