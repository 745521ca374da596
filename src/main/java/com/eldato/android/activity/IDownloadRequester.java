/*
 * Callback interface whose single complete method receives the boolean pFromLocal.
 */
package com.eldato.android.activity;

public interface IDownloadRequester {

  public void complete(final boolean pFromLocal);

}
