// Stand-in for Play services tasks: complete with its result when handed out.
package com.google.android.gms.tasks;

public final class Task<T> {
	private final T result;
	public Task(T result) { this.result = result; }
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) { listener.onSuccess(result); return this; }
}
