package com.tallavel.gridphoto;

import android.view.View;

 class ComposeClickListener extends SudokuImageActivity.ThrottledClickListener
{
  final SudokuImageActivity activity;

  ComposeClickListener(SudokuImageActivity paramSudokuImageActivity)
  {
    // Qualified superclass call: ThrottledClickListener is an inner class, so it needs an
    // enclosing SudokuImageActivity instance.
    paramSudokuImageActivity.super();
    this.activity = paramSudokuImageActivity;
  }
  
  public void onThrottledClick(View paramView)
  {
    // Saving runs off the UI thread; the throttle keeps a second tap within 3 s from starting
    // another save.
    new Thread(this.activity).start();
    this.activity.cropProgressLayer.setVisibility(View.VISIBLE);
  }
}
