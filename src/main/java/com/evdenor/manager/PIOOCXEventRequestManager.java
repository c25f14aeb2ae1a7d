package com.evdenor.manager;

/**
 * Request manager for the events reported to OMC; they go through sendToOMC, so there is no
 * request URL of its own.
 */
class PIOOCXEventRequestManager extends PIORequestManager {
    private static PIOOCXEventRequestManager INSTANCE;
    private PIORequestCompletionListener mCompletionListener;

    static synchronized PIOOCXEventRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PIOOCXEventRequestManager();
        }
        return INSTANCE;
    }

    /**
     * Only one listener is held; registering again replaces it.
     */
    void registerCompletionListener(PIORequestCompletionListener completionListener) {
        mCompletionListener = completionListener;
    }

    @Override
    protected String getRequestUrl() {
        return null;
    }

    @Override
    public void onResponse(PIOInternalResponse response) {
        // As in the other request managers, only 200 and 202 count as success.
        if (response != null && mCompletionListener != null) {
            if (response.getResponseCode() == 200 || response.getResponseCode() == 202) {
                mCompletionListener.onSuccess(response);
            } else {
                mCompletionListener.onFailure(response);
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }
}
