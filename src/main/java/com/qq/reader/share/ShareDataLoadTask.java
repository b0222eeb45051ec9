/*
 * Loads share data through one of three paths chosen by the handler's type: type 0 runs the parent
 * network request, and the listener hands the received content to the handler's loadShareData with
 * the params and callback; type 1 reports the params as ready at once; type 2 or a missing handler
 * reports failure. Network errors also report failure.
 */
package com.qq.reader.share;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

/**
 * 异步加载数据
 */
public class ShareDataLoadTask extends ReaderProtocolJSONTask {
	protected ShareParams request = null;
	protected ShareParams.ShareCallback mDataListener = null;
	protected ShareDataHandler mloader = null;

	public ShareDataLoadTask(final ShareParams params, ShareDataHandler loader,
			ShareParams.ShareCallback listener) {
		mloader = loader;
		// 异步返回数据的时候触发的回调
		mDataListener = listener;
		// 接收数据的Listener
		mListener = new ProtocolTaskListener() {

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String content, long totalLength) {
				// 解析数据
				if (mloader != null) {
					// The handler gets the original params and the same callback, so any result
					// reporting after parsing is up to it.
					mloader.loadShareData(content, params, mDataListener);
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception e) {
				// 运行失败
				mDataListener.onFailure();
			}
		};

		request = params;
	}

	/**
	 * 运行程序
	 */
	@Override
	public void run() {
		if (mloader == null) {
			// 运行失败
			mDataListener.onFailure();
			return;
		}
		// Any type other than 0, 1 or 2 falls to default and never invokes the callback.
		switch (mloader.getType()) {
		case 0:
			// 数据不存在，从网络获取
			super.run();
			break;
		case 1:
			// 数据已就绪
			mDataListener.onSuccess(request);
			break;
		case 2:
			// 运行失败
			mDataListener.onFailure();

			break;
		default:
			break;
		}
	}
}
