package org.velnora.dsa01.menus;

/**
 * Very simple, but still a state. Pushes the account list request right away.
 */

class MenuHeroLoad extends Empty {

    protected MenuHeroLoad() {
        super(173);
    }

    // call at once
    public void update(int dt) {
        // This runs on update, so the account list request is opened as soon as this state runs.
        midlet.pushState(new MenuAccountListRequest());
    }

    protected boolean onSelect() {
        // There is nothing to select here.
        return false;
    }
}
