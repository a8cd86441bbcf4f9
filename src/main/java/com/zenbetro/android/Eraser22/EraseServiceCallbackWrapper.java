package com.zenbetro.android.Eraser22;

public class EraseServiceCallbackWrapper {
  private IEraseServiceCallback mCbWrapper = null;

  public void setCb(IEraseServiceCallback cb) {
    mCbWrapper = cb;
  }

  public void eraseBegin(String version) {
    if (mCbWrapper != null) {
      try { mCbWrapper.eraseBegin(version); } catch (Exception e) { }
    }
  }
  public void setProgress(long size, int percentage, String message, String screeninfo) {
    if (mCbWrapper != null) {
      try { mCbWrapper.setProgress(size, percentage, message, screeninfo,0,0); } catch (Exception e) { }
    }
  }
  public void setProgress(long size, int percentage, String message, String screeninfo,int refillProgress,int refillTotal) {
	    if (mCbWrapper != null) {
	      try { mCbWrapper.setProgress(size, percentage, message, screeninfo, refillProgress,refillTotal); } catch (Exception e) { }
	    }
  }
  public void setState(int state) {
    if (mCbWrapper != null) {
      try { mCbWrapper.setState(state); } catch (Exception e) { }
    }
  }
  public void setTotalProgress(int total) {
    if (mCbWrapper != null) {
      try { mCbWrapper.setTotalProgress(total); } catch (Exception e) { }
    }
  }
  public boolean waitReport(int mCount, boolean mmcErasedTimeOut) {
    boolean ret = false;
    if (mCbWrapper != null) {
      try { ret = mCbWrapper.waitReport(mCount, mmcErasedTimeOut); } catch (Exception e) { }
    }
    return ret;
  }

}
