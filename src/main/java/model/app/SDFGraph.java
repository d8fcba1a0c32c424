package model.app;

import java.util.List;

/**
 * The SDF graph of one mode: the actors that run in it.
 */
public class SDFGraph {
    private final String modeName;
    private final List<Actor> actorList;

    public SDFGraph(String modeName, List<Actor> actorList) {
        this.modeName = modeName;
        // The list is kept as given, not copied, so later changes to it show here.
        this.actorList = actorList;
    }

    public String getModeName() {
        return modeName;
    }

    public List<Actor> getActorList() {
        return actorList;
    }
}
