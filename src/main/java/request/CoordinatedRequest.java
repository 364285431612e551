/*
 * Tracks a state for the full request and a state for the thumbnail under a lock supplied by the
 * caller, and passes only the full request's success or failure on to an optional parent.
 * setRequests must run before begin, clear, pause or isAnyResourceSet, because those call methods
 * on both requests. The parent, when present, can veto image setting and notifications; with no
 * parent, every parent check passes. getRoot walks up the parents and returns the topmost
 * coordinator.
 */
package request;

/**
 * A {@link request.RequestCoordinator} and {@link request.Request} that runs a full-size
 * request together with a thumbnail request.
 *
 * <p>The thumbnail is started only while the full request has not succeeded, and it is
 * cleared once the full request succeeds unless it has already completed.
 */
public class CoordinatedRequest implements RequestCoordinator, Request {

  /**
   * Supplied by the caller, so it may be shared with other requests. All state changes except
   * setRequests happen while holding it.
   */
  private final Object lock;
  private final RequestCoordinator parent;
  private volatile Request full;
  private volatile Request thumb;
  /**
   * True only during begin(); clear() resets it, which lets begin() notice a clear made while the
   * thumbnail was starting.
   */
  private boolean isBeginning;
  private RequestState fullState;
  private RequestState thumbState;

  public CoordinatedRequest(Object lock, RequestCoordinator parent) {
    // Both requests start out CLEARED.
    this.thumbState = this.fullState = RequestState.CLEARED;
    this.lock = lock;
    this.parent = parent;
  }

  private boolean parentCanSetImage() {
    RequestCoordinator parent = this.parent;
    return parent == null || parent.canSetImage(this);
  }

  private boolean parentCanNotifyCleared() {
    RequestCoordinator parent = this.parent;
    return parent == null || parent.canNotifyCleared(this);
  }

  private boolean parentCanNotifyStatusChanged() {
    RequestCoordinator parent = this.parent;
    return parent == null || parent.canNotifyStatusChanged(this);
  }

  @Override
  public boolean canSetImage(Request request) {
    synchronized (this.lock) {
      // The full request may set an image, but not while its state is PAUSED; the thumbnail may
      // set one only until the full request has succeeded.
      return this.parentCanSetImage()
          && (request.equals(this.full)
              ? this.fullState != RequestState.PAUSED
              : this.fullState != RequestState.SUCCESS);
    }
  }

  @Override
  public boolean isAnyResourceSet() {
    synchronized (this.lock) {
      return this.thumb.isAnyResourceSet() || this.full.isAnyResourceSet();
    }
  }

  @Override
  public boolean canNotifyCleared(Request request) {
    synchronized (this.lock) {
      // Only the full request may report being cleared, and only while neither request holds a
      // resource.
      return this.parentCanNotifyCleared() && request.equals(this.full) && !this.isAnyResourceSet();
    }
  }

  @Override
  public void clear() {
    synchronized (this.lock) {
      this.isBeginning = false;
      RequestState clearedState = this.thumbState = RequestState.CLEARED;

      this.fullState = clearedState;
      this.thumb.clear();
      this.full.clear();
    }
  }

  @Override
  public boolean isResourceSet() {
    synchronized (this.lock) {
      return this.fullState == RequestState.SUCCESS;
    }
  }

  @Override
  public boolean canNotifyStatusChanged(Request request) {
    synchronized (this.lock) {
      // The full request may always report status changes; the thumbnail may report them only
      // until the full request succeeds.
      return this.parentCanNotifyStatusChanged() && (request.equals(this.full) || this.fullState != RequestState.SUCCESS);
    }
  }

  @Override
  public boolean isEquivalentTo(Request obj) {
    if (obj instanceof CoordinatedRequest) {
      CoordinatedRequest other = (CoordinatedRequest) obj;
      // Compares both child requests pairwise without taking the lock; a null child matches only a
      // null child.
      return (full == null ? other.full == null : full.isEquivalentTo(other.full))
          && (thumb == null ? other.thumb == null : thumb.isEquivalentTo(other.thumb));
    }
    return false;
  }

  @Override
  public void onRequestFailed(Request request) {
    synchronized (this.lock) {
      // Any request other than the full one is treated as the thumbnail, and a thumbnail failure
      // is not passed to the parent.
      if (!request.equals(this.full)) {
        this.thumbState = RequestState.FAILED;
      } else {
        this.fullState = RequestState.FAILED;
        RequestCoordinator parent = this.parent;
        if (parent != null) {
          parent.onRequestFailed(this);
        }
      }
    }
  }

  @Override
  public RequestCoordinator getRoot() {
    synchronized (this.lock) {
      RequestCoordinator parent = this.parent;
      RequestCoordinator root;
      if (parent != null) {
        root = parent.getRoot();
      } else {
        root = this;
      }
      return root;
    }
  }

  @Override
  public boolean isCleared() {
    synchronized (this.lock) {
      return this.fullState == RequestState.CLEARED;
    }
  }

  @Override
  public void onRequestSucceeded(Request request) {
    synchronized (this.lock) {
      // Any request other than the thumbnail is treated as the full one.
      if (request.equals(this.thumb)) {
        this.thumbState = RequestState.SUCCESS;
      } else {
        this.fullState = RequestState.SUCCESS;
        RequestCoordinator parentRequest = this.parent;
        if (parentRequest != null) {
          parentRequest.onRequestSucceeded(this);
        }

        // Once the full image has succeeded, an unfinished thumbnail is cleared; a thumbnail that
        // already completed is kept.
        if (!this.thumbState.isComplete()) {
          this.thumb.clear();
        }
      }
    }
  }

  @Override
  public boolean isRunning() {
    synchronized (this.lock) {
      return this.fullState == RequestState.RUNNING;
    }
  }

  @Override
  public void begin() {
    synchronized (this.lock) {
      this.isBeginning = true;

      try {
        // The thumbnail starts first, unless the full request already succeeded or the thumbnail
        // is already running.
        if (this.fullState != RequestState.SUCCESS && this.thumbState != RequestState.RUNNING) {
          this.thumbState = RequestState.RUNNING;
          this.thumb.begin();
        }

        // isBeginning is checked again because a clear() reached on this thread during
        // thumb.begin() resets it, which stops the full request from starting.
        if (this.isBeginning && this.fullState != RequestState.RUNNING) {
          this.fullState = RequestState.RUNNING;
          this.full.begin();
        }
      } finally {
        this.isBeginning = false;
      }

    }
  }

  public void setRequests(Request fullRequest, Request thumbRequest) {
    this.full = fullRequest;
    this.thumb = thumbRequest;
  }

  @Override
  public void pause() {
    synchronized (this.lock) {
      // Only requests that are not complete are paused, so a finished result keeps its state.
      if (!this.thumbState.isComplete()) {
        this.thumbState = RequestState.PAUSED;
        this.thumb.pause();
      }

      if (!this.fullState.isComplete()) {
        this.fullState = RequestState.PAUSED;
        this.full.pause();
      }

    }
  }
}
