/*
 * An ApiCallback whose callbacks all do nothing, usable as a shared no-op listener or as a base
 * that anonymous subclasses extend to override only the callbacks they need.
 */
package app.attrs;

import api.ApiCallback;
import api.Request;
import api.Response;

public class EmptyRequestListener implements ApiCallback {
	
	private static EmptyRequestListener INSTANCE = new EmptyRequestListener();

	/**
	 * Recreates the instance only if the static field was cleared.
	 */
	public static EmptyRequestListener getInstance() {
		if(INSTANCE==null){
			INSTANCE = new EmptyRequestListener();
		}
		return INSTANCE;
	}

	@Override
	public void onHttpError(Request request, int code, String message) {}

	@Override
	public void onFinish(Request request) {}

	@Override
	public void onProgress(Request request, int current, int total) {}

	@Override
	public void onStart(Request request) {}

	@Override
	public void onResponse(Request request, Response response) {}

}
