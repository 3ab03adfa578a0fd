package io.branch.referral;

import android.app.Application;

/**
 * Stand-in for the Branch SDK's Application base class (io.branch.referral.BranchApp), which the
 * app's Application extends. It adds nothing here.
 */
public class BranchApp extends Application {
}
