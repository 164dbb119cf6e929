// Stand-in for Iris's (Oculus's) net.irisshaders.iris.api.v0.IrisApi, written for RAD Companion from its
// reflective lookups (static getInstance, isShaderPackInUse). Not the real mod.
package net.irisshaders.iris.api.v0;

/** Whether a shader pack is in use: none until the player picks one (the `shaders` console line). */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public void setShaderPackInUse(boolean inUse) {
        this.shaderPackInUse = inUse;
    }
}
