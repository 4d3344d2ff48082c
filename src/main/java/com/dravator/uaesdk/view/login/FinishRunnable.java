/*
 * Posted by ClearCredentialsActivity so that its clearSessionAndFinish runs once the delay ends.
 */
package com.dravator.uaesdk.view.login;

class FinishRunnable
  implements Runnable
{
  final ClearCredentialsActivity activity;

  FinishRunnable(ClearCredentialsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.clearSessionAndFinish();
  }
}
