package bluz.transport;

/**
 * A framed link to the device; received frames go to its ReceiveListener.
 */
public interface BluzLink {

    interface ReceiveListener {
        /**
         * The same four fields that PacketBuilder.buildPacket takes when a frame is built.
         */
        void onReceive(int key, int arg1, int arg2, byte[] data);
    }
}
