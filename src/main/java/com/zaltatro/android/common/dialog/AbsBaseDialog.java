/*
 * Hosts a Dialog inside a support fragment so that the dialog follows the fragment's lifecycle.
 * The dialog is built when the layout inflater is first requested. In onActivityCreated it
 * receives the fragment's view as its content. It is shown in onStart, hidden in onStop, and
 * dismissed and dropped in onDestroyView. Theme, cancelable flag and back-stack id are saved only
 * when they differ from their defaults and are read back in onCreate, while the dialog's own saved
 * state is nested under one key.
 */
package com.zaltatro.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.shiqu.R;

public abstract class AbsBaseDialog extends AbsBaseFragment
		implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * Created in getLayoutInflater and set back to null in onDestroyView, so it is null before the
	 * first inflater request and after the view is destroyed; onStart, onStop and
	 * onSaveInstanceState check for that.
	 */
	Dialog dialog;
	boolean viewDestroyed;
	boolean detached;
	/**
	 * Set only by showWithManager; once true, onAttach and onDetach leave detached unchanged.
	 */
	boolean shownByManager;
	int theme = R.style.Kugou_Theme_Dialog;
	boolean cancelable = true;
	/**
	 * -1 means no back-stack id; only other values are written to the saved state.
	 */
	int backStackId = -1;

	/**
	 * Adds the fragment with a tag but no container view, so its view has no parent and can be
	 * moved into the dialog; commit schedules the add rather than running it at once.
	 */
	public void showWithManager(FragmentManager mgr, String tag) {
		detached = false;
		shownByManager = true;

		FragmentTransaction ft = mgr.beginTransaction();

		ft.add(this, tag);
		ft.commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!shownByManager) {
			detached = false;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (!shownByManager && !detached) {
			detached = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The fallbacks here match the field initialisers because onSaveInstanceState omits any
		// key whose value is still the default.
		if (savedInstanceState != null) {
			theme = savedInstanceState.getInt("android:theme", R.style.Kugou_Theme_Dialog);
			cancelable = savedInstanceState.getBoolean("android:cancelable", true);
			backStackId = savedInstanceState.getInt("android:backStackId", -1);
		}
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle bundle) {

		// The dialog must exist before onActivityCreated installs the view in it; a new dialog is
		// built on every call.
		this.dialog = createDialog();

		// Window features must be requested before the dialog gets content, which happens later in
		// onActivityCreated.
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return super.getLayoutInflater(bundle);
	}

	Dialog createDialog() {

		return new Dialog(this.getActivity(), this.theme);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		final View view = this.getView();
		if (view != null) {
			// A view that already has a parent cannot become the dialog's content, so a fragment
			// added into a container is rejected.
			if (view.getParent() != null) {
				throw new IllegalStateException(
						"AbsBaseDialog can not be attached to a container view");
			}
			this.dialog.setContentView(view);
		}

		this.dialog.setOwnerActivity(getActivity());
		this.dialog.setCancelable(cancelable);
		this.dialog.setCanceledOnTouchOutside(true);
		// The fragment itself receives the dialog's cancel and dismiss callbacks through the
		// interfaces it declares.
		this.dialog.setOnCancelListener(this);
		this.dialog.setOnDismissListener(this);

		// Restoring after setContentView lets the saved dialog state reach the views now inside
		// the dialog.
		if (bundle != null) {

			Bundle dialogBundle = bundle.getBundle("android:savedDialogState");

			if (dialogBundle != null) {
				this.dialog.onRestoreInstanceState(dialogBundle);
			} 
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (this.dialog != null) {
			// Showing clears viewDestroyed, which onDestroyView sets just before dismissing.
			this.viewDestroyed = false;
			this.dialog.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (dialog != null) {
			Bundle dialogBundle =  dialog.onSaveInstanceState();
			if (dialogBundle != null) {
				outState.putBundle("android:savedDialogState", dialogBundle);
			}
		}
		if (theme != R.style.Kugou_Theme_Dialog) {
			outState.putInt("android:theme", theme);
		}
		if (!cancelable) {
			outState.putBoolean("android:cancelable", cancelable);
		}
		if (backStackId != -1) {
			outState.putInt("android:backStackId", backStackId);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dialog != null) {
			// hide keeps the dialog and its window so the next onStart can show the same dialog
			// again.
			dialog.hide();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			// With the field nulled, later onStart and onSaveInstanceState calls skip the dialog
			// until getLayoutInflater builds a new one.
			viewDestroyed = true;
			dialog.dismiss();
			dialog = null;
		}

	}

}
