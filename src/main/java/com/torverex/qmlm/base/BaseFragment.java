/*
 * Base Fragment whose onResult hook only writes a debug log until a subclass overrides it.
 */
package com.torverex.qmlm.base;

import android.support.v4.app.Fragment;

import com.torverex.qmlm.utils.LogMgr;

public class BaseFragment extends Fragment {
	
	protected void onResult(){
    	
    	LogMgr.d("基类result");
    }
	

}
