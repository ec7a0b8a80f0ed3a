package com.norsavex.core.shared;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

/** The page's accessibility tree, asked for by AccessibilityNodeProviderProxy. */
interface IAccessibilityNodeProviderHost {
    AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId);
    boolean performAction(int virtualViewId, int action, in Bundle arguments);
}
