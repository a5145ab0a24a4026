/*
 * Runs one photo upload as a cancellable Runnable. run() records the executing thread, lowers its
 * priority, calls uploadFile() and then, in finally, reports the resulting state to
 * PhotoUploader.handleState. Subclasses override uploadFile() to set state, result and
 * errorMessage. cancel() sets a volatile flag and interrupts the recorded thread, and a cancelled
 * task is reported as HTTP_STATE_FAILED. setCurrentThread and getCurrentThread synchronize on the
 * PhotoUploader instance.
 */
package com.teltazo.android.service.photo;

import android.os.Process;

public class UploadPhotoTask implements Runnable {
	/**
	 * Volatile so that a cancel() made on another thread is seen by run() and its finally block.
	 */
	protected volatile boolean cancel = false;
	/**
	 * Starts as FAILED, so an interrupt that skips uploadFile() is reported as a failure.
	 */
	protected int state = HTTP_STATE_FAILED;
	protected String result;
	protected String errorMessage;

	/** 上传失败. */
	public static final int HTTP_STATE_FAILED = -1;
	/** 上传成功. */
	public static final int HTTP_STATE_SUCCESS = 0;
	/** 上传错误. */
	public static final int HTTP_STATE_ERROR = 1;
	/** 取消上传. */
	public static final int HTTP_STATE_CANCEL = 3;
	/** 正在上传. */
	public static final int HTTP_STATE_UPLOADING = 2;

	private PhotoUploadListener photoUploadListener;

	private PhotoUploader sPhotoUploader = PhotoUploader.getInstance();

	private Thread mCurrentThread;

	public UploadPhotoTask(PhotoUploadListener listener) {
		this.photoUploadListener = listener;
	}

	@Override
	public void run() {
		// A task cancelled before it starts returns here without calling handleState, so no state
		// is reported for it.
		if (cancel) {
			return;
		}

		/*
		 * 记录当前线程，以便 cancel() 能中断它
		 */
		setCurrentThread(Thread.currentThread());
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		try {
			// Thread.interrupted() tests and clears the flag. An interrupt that arrives before the
			// upload skips uploadFile(), and the state keeps its initial value.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			uploadFile();
		} catch (InterruptedException ex) {
			// 状态在 finally 中统一上报
		} finally {
			// A cancelled task is reported as FAILED rather than HTTP_STATE_CANCEL, overriding
			// whatever uploadFile() set.
			if (!cancel) {
				PhotoUploader.getInstance().handleState(this, state);
			} else {
				state = UploadPhotoTask.HTTP_STATE_FAILED;
				PhotoUploader.getInstance().handleState(this, state);
			}

			// The thread reference is dropped before the interrupt flag is cleared, so a later
			// cancel() cannot interrupt this thread while it runs other work, and no pending
			// interrupt is carried into that work.
			setCurrentThread(null);
			Thread.interrupted(); // clears interrupt flag
		}
	}

	public boolean isCancel() {
		return cancel;
	}

	public void cancel() {
		cancel = true;

		if (mCurrentThread != null) {
			mCurrentThread.interrupt();
		}
	}

	public PhotoUploadListener getPhotoUploadListener() {
		return photoUploadListener;
	}

	public void setPhotoUploadListener(PhotoUploadListener photoUploadListener) {
		this.photoUploadListener = photoUploadListener;
	}

	public Thread getCurrentThread() {
		synchronized (sPhotoUploader) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread mCurrentThread) {
		synchronized (sPhotoUploader) {
			this.mCurrentThread = mCurrentThread;
		}
	}

	/**
	 * Default for a task with nothing to upload: it reports ERROR with a fixed message.
	 */
	protected void uploadFile() {
		state = HTTP_STATE_ERROR;
		errorMessage = "Empty Task";
	}

	public int getState() {
		return state;
	}

	public String getResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
