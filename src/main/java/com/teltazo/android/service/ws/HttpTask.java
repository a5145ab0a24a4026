/*
 * Runnable that performs one request on a worker thread and reports back through the Dispatcher
 * singleton. With a non-empty url it posts paramList via HTTPService.doPost and stores the body in
 * result; otherwise it calls doMyTask, meant for subclasses, and stores the return value in
 * resultObj. It then posts message 50 on success or 51 on any exception, with the task itself as
 * the payload, unless cancel has been set.
 */
package com.teltazo.android.service.ws;

import android.os.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpTask implements Runnable {
	private DispatcherListener listener = null;

	protected String url;

	/**
	 * Built up through put. putParamList swaps in the given list itself, so later changes made on
	 * either side are shared.
	 */
	protected ArrayList<NameValuePair> paramList;
	private int event;
	/**
	 * volatile so that a cancel set from another thread is seen by run.
	 */
	private volatile boolean cancel;
	protected String result;
	protected Object resultObj;

	public HttpTask() {
		this.url = "";
		this.paramList = new ArrayList<NameValuePair>();
	}

	public HttpTask(String url, DispatcherListener listener) {
		this.url = url;
		this.paramList = new ArrayList<NameValuePair>();
		this.listener = listener;
	}

	public void setListener(DispatcherListener listener) {
		this.listener = listener;
	}

	public DispatcherListener getListener() {
		return listener;
	}

	/**
	 * 生成参数
	 * @param name
	 * @param value
	 */
	
	public void put(String name, String value) {
		this.paramList.add(new BasicNameValuePair(name, value));
	}

	/**
	 * 利用现有参数列表,主要用于继承时调用
	 * 
	 * @param paramList
	 */
	public void putParamList(ArrayList<NameValuePair> paramList) {
		this.paramList = paramList;
	}

	@Override
	public void run() {
		Dispatcher dispatcher = Dispatcher.getInstance();
		// Cancel is checked before starting and again before posting. A request already under way
		// still runs to the end; only its message is dropped.
		if (cancel)
			return;

		try {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			if (url != null && !url.isEmpty()) {
				// 常用方式
				result = HTTPService.doPost(url, paramList);
			} else
				// 无URL时执行自定义任务
				resultObj = doMyTask();
			if (!cancel) {
				Message msg = dispatcher.obtainMessage(
						50, this);
				dispatcher.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!cancel) {
				Message msg = dispatcher.obtainMessage(
						51, this);
				dispatcher.sendMessage(msg);
			}
		}
	}

	/**
	 * The default implementation throws, so a task without a url that does not override this
	 * always ends with message 51.
	 */
	public Object doMyTask() throws Exception {
		throw new Exception("My Task is nothing!");
	}

	public Object getResultObj() {
		return resultObj;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
}
