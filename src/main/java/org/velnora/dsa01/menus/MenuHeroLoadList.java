package org.velnora.dsa01.menus;

/**
 * The menu with a hero selection. Uses the time stamps contained in the given
 * names to build the list.
 */

class MenuHeroLoadList extends UpDownOkBack {
    private String[] list;

    MenuHeroLoadList(String[] list) {
        super(174);

        this.list = list;

        initMenu("TXT_MENU_HERO_LOAD_LIST_TITLE", true);

        // Every name needs at least three '_'-separated parts with a numeric third part. Otherwise
        // split or parseLong throws.
        entries = new String[list.length];
        values = new int[list.length];

        // note: names are separated by '_'
        for (int i = 0; i < entries.length; i++)
        {
            // A name ending "_5000" is shown as 5 seconds.
            values[i] = i;
            
            System.err.println("game: '"+list[i]+"'");

            // note: time stamp is at index 2
            String entry = list[i].split("_")[2];

            // note: time stamp is in milliseconds, convert to seconds
            entries[i] = TimeStampToString(Long.parseLong(entry)/1000);
        }

        maxEntry = entries.length;
    }

    protected boolean onSelect() {
        // request download of the chosen entry
        midlet.pushState(new MenuAccountDownloadRequest(list[actEntry]));

        // The entry at actEntry is passed as the original name string, not the formatted time.
        return true;
    }
}
