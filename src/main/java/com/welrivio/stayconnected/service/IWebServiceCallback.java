/*
 * Receives a WebService result or failure and supplies optional progress and retry views for it to
 * toggle.
 */
package com.welrivio.stayconnected.service;

import android.widget.Button;
import android.widget.ProgressBar;

public interface IWebServiceCallback<T>
{
    void onResponse(T response);
    void onErrorResponse();
    ProgressBar getProgressbar();
    Button getRetryButton();
}
