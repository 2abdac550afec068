/*
 * A Workspace callback that also receives layout bounds and the workspace ViewGroup it serves.
 */
package com.zaltatro.android.common.widget;

import android.view.ViewGroup;

public abstract interface WorkspaceLayoutListener
  extends Workspace.Callback
{
  public abstract void setBounds(int left, int top, int right, int bottom);

  public abstract void setWorkspace(ViewGroup workspace);
}
