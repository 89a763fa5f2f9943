/*
 * Dims the host activity's window to alpha 0.4 so a popup stands out, and closePopupWindow
 * dismisses a popup and restores full opacity.
 */
package cn.quaritix.cartech.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment {
	public void setActivityBackground() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.4f; //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * 弹框关闭时恢复窗口透明度
	 */
	public void closePopupWindow(PopupWindow pow) {
		// A null or already dismissed popup leaves the window alpha unchanged, so the dimming
		// stays.
		if (pow != null && pow.isShowing()) {
			pow.dismiss();// 关闭
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 1f;
			getActivity().getWindow().setAttributes(lp);
		}
	}
}
