/*
 * Carries a class's simple name so matching BaseActivity subscribers finish.
 */
package com.base.library;

/**
 * 关闭指定activity的自定义event，用EventBus来通知
 *
 */

public class FinishEvent {
	public final String clsName;

	public FinishEvent(Class cls) {
		this.clsName = cls.getSimpleName();
	}
}
