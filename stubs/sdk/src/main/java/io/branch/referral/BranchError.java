package io.branch.referral;

/**
 * Stand-in for the Branch SDK's error (io.branch.referral.BranchError). The stand-in Branch never
 * reports an error, so none is ever made.
 */
public abstract class BranchError {

    public abstract String getMessage();
}
