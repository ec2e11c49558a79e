package androidx.navigation.common;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int NavAction_android_id = 0;
        public static int NavArgument_android_defaultValue = 1;
        public static int NavArgument_android_name = 0;
        public static int NavDeepLink_android_autoVerify = 0;
        public static int NavGraphNavigator_startDestination = 0;
        public static int Navigator_android_id = 1;
        public static int Navigator_android_label = 0;
        public static int NavAction_destination = 1;
        public static int NavAction_enterAnim = 2;
        public static int NavAction_exitAnim = 3;
        public static int NavAction_launchSingleTop = 4;
        public static int NavAction_popEnterAnim = 5;
        public static int NavAction_popExitAnim = 6;
        public static int NavAction_popUpTo = 7;
        public static int NavAction_popUpToInclusive = 8;
        public static int NavAction_popUpToSaveState = 9;
        public static int NavAction_restoreState = 10;
        public static int NavArgument_argType = 2;
        public static int NavArgument_nullable = 3;
        public static int NavDeepLink_action = 1;
        public static int NavDeepLink_mimeType = 2;
        public static int NavDeepLink_uri = 3;
        public static int Navigator_route = 2;
        public static int[] NavAction;
        public static int[] NavArgument;
        public static int[] NavDeepLink;
        public static int[] NavGraphNavigator;
        public static int[] Navigator;

        static {

            NavAction = new int[] {16842960, R.attr.destination, R.attr.enterAnim, R.attr.exitAnim, R.attr.launchSingleTop, R.attr.popEnterAnim, R.attr.popExitAnim, R.attr.popUpTo, R.attr.popUpToInclusive, R.attr.popUpToSaveState, R.attr.restoreState};
            NavArgument = new int[] {16842755, 16843245, R.attr.argType, R.attr.nullable};
            NavDeepLink = new int[] {16844014, R.attr.action, R.attr.mimeType, R.attr.uri};
            NavGraphNavigator = new int[] {R.attr.startDestination};
            Navigator = new int[] {16842753, 16842960, R.attr.route};
        }

        private styleable() {
        }
    }

    public static final class attr {
        public static int action = 2130903040;
        public static int argType = 2130903087;
        public static int destination = 2130903153;
        public static int enterAnim = 2130903179;
        public static int exitAnim = 2130903180;
        public static int launchSingleTop = 2130903216;
        public static int mimeType = 2130903245;
        public static int nullable = 2130903252;
        public static int popEnterAnim = 2130903262;
        public static int popExitAnim = 2130903263;
        public static int popUpTo = 2130903264;
        public static int popUpToInclusive = 2130903265;
        public static int popUpToSaveState = 2130903266;
        public static int restoreState = 2130903280;
        public static int route = 2130903281;
        public static int startDestination = 2130903300;
        public static int uri = 2130903356;

        private attr() {
        }
    }
}
