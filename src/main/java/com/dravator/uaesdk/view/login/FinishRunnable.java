package com.dravator.uaesdk.view.login;

class FinishRunnable
  implements Runnable
{
  final ClearCredentialsActivity activity;

  FinishRunnable(ClearCredentialsActivity paramClearCredentialsActivity)
  {
    this.activity = paramClearCredentialsActivity;
  }

  @Override
  public void run()
  {
    this.activity.clearSessionAndFinish();
  }
}
