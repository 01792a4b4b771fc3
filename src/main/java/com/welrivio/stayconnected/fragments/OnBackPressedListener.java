/*
 * Lets a fragment take a back press first, returning true when it handled the press and false to
 * leave it to the host.
 */
package com.welrivio.stayconnected.fragments;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
