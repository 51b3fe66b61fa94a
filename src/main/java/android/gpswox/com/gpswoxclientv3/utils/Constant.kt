/*
 * Holds shared constants: tags and user-facing texts for ignition and motion states, engine
 * command names, string keys and a marker animation duration.
 */
package android.gpswox.com.gpswoxclientv3.utils

class Constant {
    companion object{
        const val TAG_IGNITION = "ignition"
        const val IGNITION_ON = "Ignição Ligada"
        const val IGNITION_OFF = "Ignição Desligada"
        const val TAG_MOTION = "motion"
        const val MOTION_ON = "Atenção Veiculo movimentando"
        const val MOTION_OFF = "Atenção Veiculo parado."
        /**
         * These two values name the commands for resuming and stopping the engine.
         */
        const val ENGINE_ON = "engineResume"
        const val ENGINE_OFF = "engineStop"

        /**
         * String keys; the code reading a value must use the same constant that wrote it.
         */
        const val OBJECT_ID = "objectId"
        const val OBJECT_PROTOCOL = "protocol"
        const val FOR_ACTIVITY_RESULT = "forActivityResult"
        const val OBJECT_NAME = "objectName"
        const val LNG = "longitude"
        const val LAT = "latitude"
        const val IMAGE_URL = "imageUrl"
        const val OBJECT_DATA = "objectData"
        /**
         * A Long literal, so it can be passed directly wherever a Long duration is expected.
         */
        const val MARKER_ANIMATION_DURATION = 2000L

    }
}
