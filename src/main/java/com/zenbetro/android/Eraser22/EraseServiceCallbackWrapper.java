/*
 * Forwards erase events to an optional IEraseServiceCallback, so callers can report without
 * checking whether a listener exists. Every call is dropped when no callback is set, and any
 * exception the callback throws is swallowed. The callback can be swapped at any time through
 * setCb, including back to null.
 */
package com.zenbetro.android.Eraser22;

public class EraseServiceCallbackWrapper {
  private IEraseServiceCallback mCb = null;

  public void setCb(IEraseServiceCallback cb) {
    mCb = cb;
  }

  public void eraseBegin(String version) {
    if (mCb != null) {
      try { mCb.eraseBegin(version); } catch (Exception e) { }
    }
  }
  /**
   * The short form sends zero for both refill counts.
   */
  public void setProgress(long size, int percentage, String message, String screeninfo) {
    if (mCb != null) {
      try { mCb.setProgress(size, percentage, message, screeninfo,0,0); } catch (Exception e) { }
    }
  }
  public void setProgress(long size, int percentage, String message, String screeninfo,int refillProgress,int refillTotal) {
	    if (mCb != null) {
	      try { mCb.setProgress(size, percentage, message, screeninfo, refillProgress,refillTotal); } catch (Exception e) { }
	    }
  }
  public void setState(int state) {
    if (mCb != null) {
      try { mCb.setState(state); } catch (Exception e) { }
    }
  }
  public void setTotalProgress(int total) {
    if (mCb != null) {
      try { mCb.setTotalProgress(total); } catch (Exception e) { }
    }
  }
  /**
   * Returns false when no callback is set or when the call throws.
   */
  public boolean waitReport(int count, boolean mmcErasedTimeOut) {
    boolean ret = false;
    if (mCb != null) {
      try { ret = mCb.waitReport(count, mmcErasedTimeOut); } catch (Exception e) { }
    }
    return ret;
  }

}
