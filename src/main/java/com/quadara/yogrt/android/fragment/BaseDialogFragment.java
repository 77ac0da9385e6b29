package com.quadara.yogrt.android.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the SDK's dialog screens. Added to fragment_container through FragmentSwitcher, it shows
 * as an ordinary fragment (a DialogFragment only opens its own window when added without a
 * container).
 */
public class BaseDialogFragment extends DialogFragment {
}
