/*
 * Telecom ConnectionService, limited to API 23 and later, that builds the Connection objects the
 * system requests for incoming and outgoing calls. The remote address comes from the request
 * extras: "from" for incoming calls and "to" for outgoing ones. The newest connection is kept in a
 * static field, and that field is cleared when a connection is disconnected, or when an incoming
 * one is rejected. An incoming connection becomes active as soon as it is answered, and an
 * outgoing one is put into the dialing state before it is returned.
 */
package com.galvolia.calls;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

@RequiresApi(api = Build.VERSION_CODES.M)
public class GalvoliaConnectionService extends ConnectionService {
    private static String TAG = "GalvoliaConnectionService";
    /**
     * Static, so it is shared across service instances; each new connection replaces the previous
     * one.
     */
    private static Connection currentConnection;

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Connection incomingCallConnection = new Connection(){
            @Override
            public final void onAnswer(){
                // Answering makes the connection active at once, with no further setup here.
                setActive();
            }

            @Override
            public final void onAbort(){
                super.onAbort();
            }

            @Override
            public final void onDisconnect(){
                // The disconnect cause is set before destroy() releases the connection, and the
                // static reference is dropped last.
                setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                destroy();
                currentConnection = null;
            }

            @Override
            public final void onShowIncomingCallUi(){
                super.onShowIncomingCallUi();
            }

            @Override
            public final void onReject(){
                // Uses the REJECTED cause, unlike the LOCAL cause used for a disconnect.
                setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                destroy();
                currentConnection = null;
            }
        };
        // The incoming request's extras must carry the caller's address under the key "from".
        String address = request.getExtras().getString("from");
        incomingCallConnection.setAddress(Uri.parse(address), TelecomManager.PRESENTATION_ALLOWED);

        CallManager.getInstance();

        currentConnection = incomingCallConnection;
        return currentConnection;
    }

    @Override
    public Connection onCreateOutgoingConnection(final PhoneAccountHandle connectionManagerPhoneAccount, final ConnectionRequest request) {
        final Connection outgoingCallConnection = new Connection() {
            @Override
            public final void onAnswer(){
                super.onAnswer();
            }

            @Override
            public final void onAbort(){
                super.onAbort();
            }

            @Override
            public final void onDisconnect(){
                setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                destroy();
                currentConnection = null;
            }

            @Override
            public final void onReject(){
                super.onReject();
            }

            @Override
            public final void onStateChanged(int state){
                if(state == STATE_DIALING){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                        }
                    }, 500);
                }
            }
        };


        // The outgoing address is read from the key "to" instead.
        String address = request.getExtras().getString("to");
        outgoingCallConnection.setAddress(Uri.parse(address), TelecomManager.PRESENTATION_ALLOWED);

        CallManager.getInstance();

        // The connection is marked as dialing before Telecom receives it.
        outgoingCallConnection.setDialing(); // set call to dialing

        currentConnection = outgoingCallConnection;
        return currentConnection;

    }
}
