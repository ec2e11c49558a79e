package com.obdavo.oxcam.onvif

/**
 * The ONVIF event families the wall can subscribe to. Each maps to the element /
 * operation names that can appear in a camera's event topics.
 */
enum class OnvifEventType(val displayName: String) {
    MOTION("Motion"),
    TAMPERING("Tampering"),
    LINE_CROSSING("Line Crossing"),
    INTRUSION("Intrusion"),
    OBJECT_DETECTION("Object Detection"),
    AUDIO_DETECTION("Audio Detection"),
    DIGITAL_INPUT("Digital Input"),
    VIDEO_LOSS("Video Loss"),
    SCENE_CHANGE("Scene Change");

    companion object {
        // Lowercase substrings matched against a concrete event topic. Ordered
        // most-specific first, MOTION last, so [classify] never mis-files a
        // line-crossing as motion.
        private val markers: List<Pair<OnvifEventType, List<String>>> = listOf(
            LINE_CROSSING to listOf("linedetector", "crossline", "linecross", "tripwire"),
            INTRUSION to listOf("fielddetector", "intrusion", "areadetector"),
            OBJECT_DETECTION to listOf(
                "objectdetection", "cellobjectdetector", "person", "vehicle",
                "human", "face", "peopledetection"
            ),
            TAMPERING to listOf("tamper"),
            AUDIO_DETECTION to listOf("audiodetection", "audioalarm", "soundalarm", "audioanalytics"),
            DIGITAL_INPUT to listOf("digitalinput", "inputport", "relay", "trigger"),
            VIDEO_LOSS to listOf("videoloss", "signalloss", "videosignalloss"),
            SCENE_CHANGE to listOf("scenechange", "globalscenechange", "imagetoodark", "imagetooblurry"),
            MOTION to listOf(
                "motionalarm", "motiondetector", "cellmotiondetector",
                "motionregiondetector", "videoanalytics/motion", "motion"
            ),
        )

        /**
         * Maps a concrete event topic (slashes optional) to a family, or null if
         * unrecognised.
         */
        fun classify(topic: String): OnvifEventType? {
            // Markers are all lowercase, so lowering the topic makes matching case-insensitive.
            val t = topic.lowercase()
            // The first family in marker order wins, so a topic containing both "linedetector" and
            // "motion" is filed as LINE_CROSSING, never both.
            return markers.firstOrNull { (_, subs) -> subs.any { t.contains(it) } }?.first
        }

        /**
         * Scans a blob of supported-event topic strings and returns which families
         * the camera appears to support.
         */
        fun present(blob: String): List<OnvifEventType> {
            val lower = blob.lowercase()
            // Unlike classify, each family is checked on its own, so one topic can count for
            // several families. The result follows declaration order, not marker order.
            return entries.filter { type ->
                markers.firstOrNull { it.first == type }?.second?.any { lower.contains(it) } == true
            }
        }

        /** Parses the persisted CSV (e.g. "MOTION,LINE_CROSSING"); null/blank → empty. */
        fun fromCsv(csv: String?): List<OnvifEventType> =
            csv.orEmpty().split(",").mapNotNull { name -> entries.firstOrNull { it.name == name } }

        /**
         * Empty maps to null rather than "", and fromCsv treats null as empty, so an empty
         * selection round-trips.
         */
        fun toCsv(types: List<OnvifEventType>): String? =
            if (types.isEmpty()) null else types.joinToString(",") { it.name }
    }
}
