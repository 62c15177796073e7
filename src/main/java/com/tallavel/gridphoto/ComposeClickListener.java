/*
 * Once the inherited three-second throttle lets a click through, runs the activity's run() on a
 * new thread and shows the progress layer that run() later hides.
 */
package com.tallavel.gridphoto;

import android.view.View;

 class ComposeClickListener extends SudokuImageActivity.ThrottledClickListener
{
  final SudokuImageActivity activity;

  ComposeClickListener(SudokuImageActivity activity)
  {
    // The throttled base class is an inner class, so it must be bound to an enclosing activity.
    activity.super();
    this.activity = activity;
  }
  
  public void onThrottledClick(View view)
  {
    new Thread(this.activity).start();
    this.activity.cropProgressLayer.setVisibility(View.VISIBLE);
  }
}
