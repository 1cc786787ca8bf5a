/*
 * Supplies hit polygons for an on-screen opponent and for a target shape, as lists of CGPoint
 * vertices that are built once into static caches and then reused. getVertices looks up an
 * opponent by its did in the cached PvP layer. It scales three outlines by that character's sprite
 * scale and stores them as head, torso and legs. getTargetVertices builds one outline scaled by
 * its own argument. The two CenteredAt methods call these builders and return fresh point lists
 * shifted by a center, leaving the cached points as they were. Because the caches are filled on
 * first use, the character and scale seen then fix the shapes for every later call.
 */
package com.calvanix.outlawsniper.sprites;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.PvPShootout;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

/**
 * Hit polygons for the default outlaw character.
 *
 * The outlaw is divided into 3 segments :
 *      - Head
 *      - Torso
 *      - Legs
 *
 * The polygons are built once and cached.
 */

public class DefaultCharacter {
	private static final String TAG = null;

    /**
     * Cache for getVertices. It stays null until a call finds its character, then holds three
     * lists in the order head, torso, legs. Once set, it is returned for any did, and its points
     * keep the scale of the character seen on the first successful call.
     */
    static ArrayList<ArrayList<CGPoint>> pNaught=null;

    /**
     * Cache for getTargetVertices, filled on its first call; later calls return this same list
     * whatever type or scale they pass.
     */
    static ArrayList<CGPoint> targetPolygon=null;

    /**
     * Builds the target outline as a closed loop of 34 vertices around a local origin, each made
     * with makeScaled from a fixed pair and the scale argument. type is not read. The list is
     * cached, so callers get the shared instance and must not change it;
     * getTargetVerticesCenteredAt copies the points before shifting them.
     */
    public static ArrayList<CGPoint> getTargetVertices(String type,float scale){
        if(targetPolygon!=null) return targetPolygon;
        // Reached only on the first call. The vertices are added in order around the outline, so
        // the order of the adds defines the polygon's edges.
        targetPolygon=new ArrayList<CGPoint>();

        targetPolygon.add(CGPoint.makeScaled(4.5,21.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-0.3,19 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-1.1,16.7 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-1.7,13.7 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-0.3, 11.2 ,scale));
        targetPolygon.add(CGPoint.makeScaled(6.3, 4.3 ,scale));
        targetPolygon.add(CGPoint.makeScaled(6.6,2 ,scale));
        targetPolygon.add(CGPoint.makeScaled(1.3, 4.2 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-6.3,4.9 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-13.3,2.9 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-19,1.7 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-24.0,1.9 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-21.7,-8.9 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-16.9,-15.6 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-11.9,-21.5 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-7.3,-23.6 ,scale));
        targetPolygon.add(CGPoint.makeScaled(-3.6,-24 ,scale));
        targetPolygon.add(CGPoint.makeScaled(5.4,-23.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled(10,-22.7 ,scale));
        targetPolygon.add(CGPoint.makeScaled(19.2, -15.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled(22.5,-9.6 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 22.9,-0.4 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 17.8,6.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 17.8,9.6 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 23.6,9.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 23.4,15.1 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 21.1,14.8 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 23.6,19 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 23.4,21.1 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 20.1,19.7 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 17.2,18.3 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 12.8,23.4 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 8.2,23.1 ,scale));
        targetPolygon.add(CGPoint.makeScaled( 5,22.5 ,scale));

        return targetPolygon;
    }


    /**
     * Returns the cached head, torso and legs polygons, building them on the first call whose did
     * matches a character in the PvP layer. It returns null when nothing is cached yet and did is
     * not found; getVerticesCenteredAt turns that null into an empty list.
     */
    public static ArrayList<ArrayList<CGPoint>> getVertices(String did){


        // The layer is fetched through the running app, cast to MainActivity, by its PvP tag. The
        // cast to PvPShootout relies on that tag mapping to such a layer.
        PvPShootout shootout = (PvPShootout) ((MainActivity)(CCDirector.theApp)).getCachedLayer(Tags.MamboTag.kTagPVPLayer);
        // Logs every character key on each call, including calls that are answered from the cache.
        MLog.d("POLYOGN", "All chars "+shootout.characters.keySet());
        PvPShootout.OnScreenOpp selectedCharacter = shootout.characters.get(did);

        // When pNaught is set, it is returned even if did is unknown. When pNaught is null and did
        // is missing, null is returned and nothing is cached, so a later call with a known did
        // still builds the polygons.
        if(pNaught!=null || selectedCharacter==null) return pNaught;
        pNaught = new ArrayList<ArrayList<CGPoint>>();

        // One scale serves all three polygons and is read from the opponent's sprite at build
        // time. Later changes to that sprite's scale do not reach the cache.
        float scale = selectedCharacter.character.getScale();

        // Head outline, traced from the top; its y values span 123 to 238 before scaling, above
        // the torso.
        ArrayList<CGPoint> polygon=new ArrayList<CGPoint>();
        // Torso outline, spanning y 1.8 to 131.9, so its top overlaps the lower edge of the head
        // between y 123 and 132.
        ArrayList<CGPoint> polygonTorso=new ArrayList<CGPoint>();
        // Legs outline, spanning y 4 down to -308 and meeting the bottom of the torso near y 2 to
        // 4.
        ArrayList<CGPoint> polygonLegs=new ArrayList<CGPoint>();


        // Each pair is a vertex relative to the character origin. Consecutive points form the
        // edges, and the last point joins back to the first.
        polygon.add(CGPoint.makeScaled( -1,238 ,scale));
        polygon.add(CGPoint.makeScaled( 5,236 ,scale));
        polygon.add(CGPoint.makeScaled( 11,235 ,scale));
        polygon.add(CGPoint.makeScaled( 14,233 ,scale));
        polygon.add(CGPoint.makeScaled( 19,231 ,scale));
        polygon.add(CGPoint.makeScaled( 21,228 ,scale));
        polygon.add(CGPoint.makeScaled( 24,226 ,scale));
        polygon.add(CGPoint.makeScaled( 27,221 ,scale));
        polygon.add(CGPoint.makeScaled( 29,213 ,scale));
        polygon.add(CGPoint.makeScaled( 30,209 ,scale));
        polygon.add(CGPoint.makeScaled( 31,205 ,scale));
        polygon.add(CGPoint.makeScaled( 31,200 ,scale));
        polygon.add(CGPoint.makeScaled( 31,195 ,scale));
        polygon.add(CGPoint.makeScaled( 33,192 ,scale));
        polygon.add(CGPoint.makeScaled( 34,193 ,scale));
        polygon.add(CGPoint.makeScaled( 36,193 ,scale));
        polygon.add(CGPoint.makeScaled( 37,189 ,scale));
        polygon.add(CGPoint.makeScaled( 36,184 ,scale));
        polygon.add(CGPoint.makeScaled( 35,181 ,scale));
        polygon.add(CGPoint.makeScaled( 33,179 ,scale));
        polygon.add(CGPoint.makeScaled( 31,177 ,scale));
        polygon.add(CGPoint.makeScaled( 30,171 ,scale));
        polygon.add(CGPoint.makeScaled( 28,164 ,scale));
        polygon.add(CGPoint.makeScaled( 26,157 ,scale));
        polygon.add(CGPoint.makeScaled( 21,150 ,scale));
        polygon.add(CGPoint.makeScaled( 15,146 ,scale));
        polygon.add(CGPoint.makeScaled( 11,142 ,scale));
        polygon.add(CGPoint.makeScaled( 12,135 ,scale));
        polygon.add(CGPoint.makeScaled( 13,127 ,scale));
        polygon.add(CGPoint.makeScaled( 1,123 ,scale));
        polygon.add(CGPoint.makeScaled( -13,124 ,scale));
        polygon.add(CGPoint.makeScaled( -21,127 ,scale));
        polygon.add(CGPoint.makeScaled( -18,134 ,scale));
        polygon.add(CGPoint.makeScaled( -19,139 ,scale));
        polygon.add(CGPoint.makeScaled( -25,144 ,scale));
        polygon.add(CGPoint.makeScaled( -29,152 ,scale));
        polygon.add(CGPoint.makeScaled( -34,157 ,scale));
        polygon.add(CGPoint.makeScaled( -35,167 ,scale));
        polygon.add(CGPoint.makeScaled( -35,176 ,scale));
        polygon.add(CGPoint.makeScaled( -40,178 ,scale));
        polygon.add(CGPoint.makeScaled( -41,186 ,scale));
        polygon.add(CGPoint.makeScaled( -42,197 ,scale));
        polygon.add(CGPoint.makeScaled( -38,198 ,scale));
        polygon.add(CGPoint.makeScaled( -37,198 ,scale));
        polygon.add(CGPoint.makeScaled( -36,200 ,scale));
        polygon.add(CGPoint.makeScaled( -34,212 ,scale));
        polygon.add(CGPoint.makeScaled( -33,219 ,scale));
        polygon.add(CGPoint.makeScaled( -31,223 ,scale));
        polygon.add(CGPoint.makeScaled( -28,223 ,scale));
        polygon.add(CGPoint.makeScaled( -24,231 ,scale));
        polygon.add(CGPoint.makeScaled( -18,234 ,scale));
        polygon.add(CGPoint.makeScaled( -10,238 ,scale));
        polygon.add(CGPoint.makeScaled( -6,237 ,scale));


        /**
         * HEAD END
         */

        polygonTorso.add(CGPoint.makeScaled( -20.9,131.9 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -3.9,120.6 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 8.8,130.5 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 27.9,124.8 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 49.1,113.5 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 45.6,98.6 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 41.4,83.1 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 43.5,65.4 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 43.5,53.4 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 43.5,44.9 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 42.8,23 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 42.1,13.8 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 43.5,3.2 ,scale));
        polygonTorso.add(CGPoint.makeScaled( 27.9,3.9 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -2.5,2.5 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -47.7,1.8 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -49.1,15.2 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -47.7,35 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -47,49.9 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -45.6,63.3 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -47,74.6 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -46.3,87.3 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -49.9,97.2 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -51.3,107.8 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -52.7,115.6 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -38.5,123.4 ,scale));
        polygonTorso.add(CGPoint.makeScaled( -27.2,126.2 ,scale));


        /**
         * TORSO END
         */

        polygonLegs.add(CGPoint.makeScaled( -45,4 ,scale));
        polygonLegs.add(CGPoint.makeScaled( -4,4 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 37,3 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 39,-2 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 41,-16 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 41,-51 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 41,-75 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 39,-108 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 36,-127 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 37,-142 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 38,-182 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 40,-214 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 42,-262 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 43,-272 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 72,-289 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 86,-295 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 90,-302 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 70,-307 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 45,-302 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 28,-296 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 27,-302 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 10,-301 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 2,-285 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 4,-221 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 5,-195 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 2,-182 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 3,-145 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 2,-132 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 3,-115 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 4,-77 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 3,-46 ,scale));
        polygonLegs.add(CGPoint.makeScaled( 3,-29,scale));
        polygonLegs.add(CGPoint.makeScaled( -5,-29,scale));
        polygonLegs.add(CGPoint.makeScaled( -15,-29,scale));
        polygonLegs.add(CGPoint.makeScaled( -14,-63,scale));
        polygonLegs.add(CGPoint.makeScaled( -15,-84,scale));
        polygonLegs.add(CGPoint.makeScaled( -14,-100,scale));
        polygonLegs.add(CGPoint.makeScaled( -14,-116,scale));
        polygonLegs.add(CGPoint.makeScaled( -13,-165,scale));
        polygonLegs.add(CGPoint.makeScaled( -11,-178,scale));
        polygonLegs.add(CGPoint.makeScaled( -9,-186,scale));
        polygonLegs.add(CGPoint.makeScaled( -12,-197,scale));
        polygonLegs.add(CGPoint.makeScaled( -13,-232,scale));
        polygonLegs.add(CGPoint.makeScaled( -13,-256,scale));
        polygonLegs.add(CGPoint.makeScaled( -11,-274,scale));
        polygonLegs.add(CGPoint.makeScaled( -14,-299,scale));
        polygonLegs.add(CGPoint.makeScaled( -36,-303,scale));
        polygonLegs.add(CGPoint.makeScaled( -37,-296,scale));
        polygonLegs.add(CGPoint.makeScaled( -64,-308,scale));
        polygonLegs.add(CGPoint.makeScaled( -92,-305,scale));
        polygonLegs.add(CGPoint.makeScaled( -101,-301,scale));
        polygonLegs.add(CGPoint.makeScaled( -98,-294,scale));
        polygonLegs.add(CGPoint.makeScaled( -75,-285,scale));
        polygonLegs.add(CGPoint.makeScaled( -50,-264,scale));
        polygonLegs.add(CGPoint.makeScaled( -50,-214,scale));
        polygonLegs.add(CGPoint.makeScaled( -47,-181,scale));
        polygonLegs.add(CGPoint.makeScaled( -47,-144,scale));
        polygonLegs.add(CGPoint.makeScaled( -49,-82,scale));
        polygonLegs.add(CGPoint.makeScaled( -46,3,scale));




        // Index order matters to callers: 0 is the head, 1 the torso and 2 the legs, matching the
        // segments in the class comment.
        pNaught.add(polygon);
        pNaught.add(polygonTorso);
        pNaught.add(polygonLegs);

        return pNaught;
    }

    /**
     * Returns copies of the three cached polygons with every vertex shifted by center, keeping the
     * head, torso, legs order. New CGPoint objects are made, so the cached points do not move.
     * Example: a cached point at (10, 20) with center (100, 50) becomes (110, 70).
     */
    public static ArrayList<ArrayList<CGPoint>> getVerticesCenteredAt(final CGPoint center,String did){

		ArrayList<ArrayList<CGPoint>> origPolygons = getVertices(did);
		ArrayList<ArrayList<CGPoint>> polygons = new ArrayList<ArrayList<CGPoint>>();
		// getVertices gives null when the character is unknown and nothing is cached yet.
		// Returning an empty list lets callers loop over no polygons instead.
		if (origPolygons == null) return polygons;

		for (int polygonIndex=0; polygonIndex<origPolygons.size(); polygonIndex++){

			ArrayList<CGPoint> origPolygon = origPolygons.get(polygonIndex);
			ArrayList<CGPoint> polygon = new ArrayList<CGPoint>();

			for (int pointIndex=0; pointIndex<origPolygon.size(); pointIndex++){

				final CGPoint point = origPolygon.get(pointIndex);
				// Only translation happens here, because the scale was applied when the cache was
				// built.
				final CGPoint newPoint = CGPoint.ccp(point.x+center.x, point.y+center.y);
				polygon.add(newPoint);
            }
			polygons.add(polygon);
        }
		return polygons;
	}

    /**
     * Returns the cached target polygon translated to the given center.
     * The scale only takes effect on the first call, when the polygon is built.
     */

    public static ArrayList<ArrayList<CGPoint>> getTargetVerticesCenteredAt(final CGPoint center,String type,float scale){

        // The cached list is read but not changed, since each shifted point below is a new
        // CGPoint.
        ArrayList<CGPoint> origPolygon = getTargetVertices(type,scale);
        ArrayList<CGPoint> polygon = new ArrayList<CGPoint>();
        ArrayList<ArrayList<CGPoint>> polygons = new ArrayList<ArrayList<CGPoint>>();

        for (int pointIndex=0; pointIndex<origPolygon.size(); pointIndex++){
            final CGPoint point = origPolygon.get(pointIndex);
            final CGPoint newPoint = CGPoint.ccp(point.x+center.x, point.y+center.y);
            polygon.add(newPoint);
        }
        // The outline is wrapped in an outer list so callers can treat the target like the
        // multi-polygon character shape, with the single outline at index 0.
        polygons.add(polygon);
        return polygons;
    }
}
