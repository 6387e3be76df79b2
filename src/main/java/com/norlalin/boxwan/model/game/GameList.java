/*
 * Parses an XML pull stream into two AppEntry lists, one from game tags and one from app tags,
 * keeping each list ordered by sequence as entries arrive. parse walks every event until
 * END_DOCUMENT and hands each matching start tag to XmlUtils.fillFromXml. If any step throws, it
 * returns null.
 */
package com.norlalin.boxwan.model.game;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.norlalin.boxwan.model.XmlUtils;

class GameList {
    public static final String DEBUG_TAG = GameList.class.getSimpleName();

    public List games = new ArrayList();
    public List apps = new ArrayList();

    private GameList(){}

    static synchronized GameList parse(XmlPullParser parser){
        GameList result = new GameList();

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Start tags other than game and app are skipped, and the loop keeps advancing
                    // past them.
                    if( "game".equals( parser.getName() ) ){
                        AppEntry game = new AppEntry();
                        XmlUtils.fillFromXml(parser, game, "game");
                        insertSorted(result.games, game);

                    } else if( "app".equals( parser.getName() ) ){
                        AppEntry app = new AppEntry();
                        XmlUtils.fillFromXml(parser, app, "app");
                        insertSorted(result.apps, app);
                    }
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // Inserts before the first entry with a higher sequence, else appends.
    private static void insertSorted(List apps, AppEntry app){
        for( int i = 0; i < apps.size(); i++ ){
            AppEntry comp = (AppEntry)apps.get(i);
            // The strict greater-than places an equal sequence after its existing peers, so ties
            // keep document order; for example, inserting 2 into 1,2,3 lands before 3.
            if( comp.sequence > app.sequence ){
                apps.add(i, app);
                return;
            }
        }

        apps.add(app);
    }
}
