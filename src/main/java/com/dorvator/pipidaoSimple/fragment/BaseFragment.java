/*
 * Empty abstract base on the support-library Fragment, adding no members.
 */
package com.dorvator.pipidaoSimple.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
