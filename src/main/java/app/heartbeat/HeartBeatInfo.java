/*
 * Contract for reporting, per SDK tag, whether that SDK's heartbeat, the global heartbeat, both or
 * neither are due; DefaultHeartBeatInfo is the shown implementation.
 */
package app.heartbeat;

public interface HeartBeatInfo {

    enum HeartBeatResult {

        /**
         * No heartbeat is due.
         */
        NONE(0),

        /**
         * Only the heartbeat of the tagged SDK is due.
         */
        SDK(1),

        /**
         * Only the global heartbeat is due.
         */
        GLOBAL(2),

        /**
         * Both the tagged SDK's heartbeat and the global heartbeat are due.
         */
        COMBINED(3);

        /**
         * The numeric codes act as bits: NONE is 0, SDK is 1, GLOBAL is 2, and COMBINED is 3,
         * which equals 1 | 2.
         */
        private final int value;

        private HeartBeatResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Retrieves the heartbeat result for a given SDK along with the global heartbeat status.
     *
     * @param heartBeatTag the SDK-specific tag whose heartbeat status is checked.
     */
    HeartBeatResult getHeartBeatResult(String heartBeatTag);



}
