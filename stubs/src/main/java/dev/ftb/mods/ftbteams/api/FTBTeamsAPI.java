// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.FTBTeamsAPI, written for RAD Companion from its reflective
// lookups (FTBTeamsAPI.api(), FTBTeamsAPI$API.isManagerLoaded() and getManager()).
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final TeamManager MANAGER = new TeamManager();
    private static final API INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return true;
        }

        @Override
        public TeamManager getManager() {
            return MANAGER;
        }
    };

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
