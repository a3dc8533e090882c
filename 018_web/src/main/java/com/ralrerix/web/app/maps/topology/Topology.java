/*
 * Builds a shared-arc topology for polygon shapes and rebuilds or unions shapes from it. Shapes
 * are added first as rings (paths) grouped by shape id. buildArcs then flattens every ring into
 * allPoints, finds junction points where rings that share coordinates stop running together, and
 * cuts each ring into arcs stored once in arcIndexer. Each path becomes a list of arc references
 * in which ~n means arc n walked backwards. The getShape methods turn arc lists back into rings,
 * and the list overload unions adjacent polygons by cancelling arcs that two rings walk in
 * opposite directions; buildArcs must run after all adds and before any getShape, since it alone
 * fills pathArcMap.
 */
package com.ralrerix.web.app.maps.topology;

import com.ralrerix.web.app.maps.GeoPath;
import com.ralrerix.web.app.maps.GeoPoint;
import com.ralrerix.web.app.maps.GeoPolygon;
import com.ralrerix.web.app.maps.LatLng;
import com.ralrerix.web.app.maps.LineSimplification;
import com.ralrerix.web.app.maps.MultiGeoPolygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Topology
{
   /**
    * Makes the GeoPoints of every arc built through createGeoPoints.
    */
   protected GeoPointFactory pointFactory;
   
   //key = shape id, values = list of paths
   //paths represent the polygon rings.
   //Path number can be negative to represent a hole
   protected Map<Integer, List<Integer>> shapePathMap;

   //key = path id, values = list of arcs
   //arcs positive/negative represents forward or reverse orientation
   protected Map<Integer, List<Integer>> pathArcMap;
   /**
    * The index in this list is the path id used in shapePathMap and pathArcMap.
    */
   protected List<GeoPath> allPaths;
   /**
    * Holds each distinct arc once; pathArcMap stores the ids it returns, with ~id marking an arc
    * used in reverse.
    */
   protected ArcIndexer arcIndexer;
   
   //representation of the paths in one structure
   protected List<LatLng> allPoints;

   /**
    * Cleared by every addPolygon call and set at the end of buildArcs, so it tells whether the
    * arcs cover all added rings.
    */
   private boolean processed = false;

   Topology()
   {
      pointFactory = new GeoPointFactory();
      shapePathMap = new HashMap<Integer, List<Integer>>();
      pathArcMap = new HashMap<Integer, List<Integer>>();
      allPaths = new ArrayList<GeoPath>();
      arcIndexer = new ArcIndexer();
      allPoints = new ArrayList<LatLng>();
   }
   
   /**
    * Each ring gets the next path id, allPaths.size(); the first ring stays positive as the outer
    * ring and every later ring is stored negated as a hole. Example: with 3 paths already stored,
    * a two-ring polygon adds ids 3 and -4 to the shape's list. A null polygon adds nothing but
    * still clears processed.
    */
   public void addPolygon(GeoPolygon polygon, int shapeId)
   {
      if (polygon != null)
      {
         int i = 0;
         List<GeoPath> rings = polygon.getRings();
         for(GeoPath path : rings)
         {
            List<Integer> path_list = shapePathMap.get(shapeId);
            if (path_list == null)
            {
               path_list = new ArrayList<Integer>();
               shapePathMap.put(shapeId, path_list);
            }
            
            int path_id = allPaths.size();
            path_list.add(i > 0 ? -path_id : path_id);
            allPaths.add(path);
            i++;
         }
      }
      processed = false;
   }

   /**
    * All polygons of a shape append to the same path list, so one shape id can hold several outer
    * rings, each followed by its own holes.
    */
   public void addShape(MultiGeoPolygon shape, int shapeId)
   {
      if (shape != null)
      {
         for (GeoPolygon polygon : shape.getPolygons())
         {
            addPolygon(polygon, shapeId);
         }
      }
   }

   boolean hasProcessed()
   {
      return processed;
   }
   /**
    * First pass flattens every point and chains equal coordinates together; second pass walks each
    * ring, cuts arcs at junction points and records the arc list per path id, with ids following
    * allPaths order as assigned in addPolygon.
    */
   public void buildArcs()
   {
      //next links each point index to the next index with the same coordinate (circular)
      List<Integer> next = new ArrayList<Integer>();
      // Maps a coordinate to the first index holding it; each later duplicate is spliced into the
      // chain right after that index. Example: equal coordinates at indices 0, 4 and 9 give
      // next[0]=9, next[9]=4, next[4]=0.
      Map<LatLng, Integer> firstPointMap = new HashMap<LatLng, Integer>();
      List<Integer> closed_ring = new ArrayList<Integer>();
      
      int sample_point_id = 0;
      for(GeoPath path : allPaths)
      {
         for(GeoPoint point : path.getPoints())
         {
            LatLng latlng = point.getPoint();
            if (!firstPointMap.containsKey(latlng))
            {
               next.add(sample_point_id);
               firstPointMap.put(latlng, sample_point_id);
            }
            else
            {
               Integer idx = firstPointMap.get(latlng);
               next.add(next.get(idx));
               next.set(idx, sample_point_id);
            }
            // allPoints follows this flattening order, so a global point index is the path's start
            // offset plus the position within the path.
            allPoints.add(latlng);
            sample_point_id++;
         }
      }
      
      int pid = 0;
      int path_start_idx = 0;
      for(GeoPath path : allPaths)
      {
         int last_arc_start = 0;
         int first_arc_start = -1;
         int path_end_idx;
         List<Integer> path_arcs = new ArrayList<Integer>();
         // The last point is not visited by the loop below because a closed ring repeats its first
         // point there; path_end_idx points at that repeated point.
         int path_n_points = path.getPoints().size();
         path_end_idx = path_start_idx + path_n_points - 1;
         for(int i=0; i<path_n_points-1; i++)
         {
            int pt_idx = path_start_idx + i;
            // Each junction closes the arc begun at the previous one; the first junction only
            // records where the wrap-around arc must end.
            if (isArcEndPoint(pt_idx, next))
            {
               if (first_arc_start > -1)
               {
                  path_arcs.add(addEdge(last_arc_start, pt_idx));
               }
               else
               {
                  first_arc_start = pt_idx;
               }
               last_arc_start = pt_idx;
            }
         }
         
         // No junction on the ring: it is either shared whole with another ring or touches no
         // other ring.
         if (first_arc_start == -1)
         {
            int start_pt = path_start_idx;
            int other_pt = next.get(start_pt);
            int this_poly = getPathIndex(start_pt);
            // Walks the other occurrences of the start coordinate and stops at one in an earlier
            // path, whose arcs were already built in this loop; occurrences in this or later paths
            // are passed over.
            while(other_pt != start_pt && (getPathIndex(other_pt)>=this_poly))
            {
               other_pt = next.get(other_pt);
            }
            if (other_pt != start_pt)
            {
               boolean found = false;
               //other polygon identical
               for(int pt_idx = path_start_idx; pt_idx < path_end_idx; pt_idx++)
               {
                  // getPoints(pt_idx, pt_idx) yields the whole ring starting at pt_idx, so trying
                  // every start finds the stored arc whichever point it began at. A mode 1 hit is
                  // stored complemented and a mode 2 hit as is.
                  int arc = arcIndexer.findArcNeighbor(getPoints(pt_idx, pt_idx), 1);
                  if (arc >= 0)
                  {
                     path_arcs.add(~arc);
                     found = true;
                     break;
                  }
                  else
                  {
                     arc = arcIndexer.findArcNeighbor(getPoints(pt_idx, pt_idx), 2);
                     if (arc >= 0)
                     {
                        path_arcs.add(arc);
                        found = true;
                        break;
                     }
                  }
               }
               if (!found)
               {
                  // A shared ring with no matching arc keeps an empty arc list and only prints a
                  // message.
                  System.out.println("Unmatched ring" + this_poly);
               }
            }
            else
            {
               //path is a single ring
               path_arcs.add(addEdge(path_start_idx, path_end_idx));
            }
         }
         else if (first_arc_start == path_start_idx)
         {
            // With the first junction on the ring's first point, the closing point repeats it and
            // is expected to be a junction too; the final arc runs to the end either way.
            if (!isArcEndPoint(path_end_idx, next))
            {
               System.out.println("Topology error");
            }
            path_arcs.add(addEdge(last_arc_start, path_end_idx));
         }
         else
         {
            // The first junction lies inside the ring, so the last arc wraps: from the last
            // junction to the end point, then on from the second point to the first junction,
            // skipping the start point that repeats the end point.
            path_arcs.add(addEdge(last_arc_start, path_end_idx, path_start_idx + 1, first_arc_start));
         }
         
         // Advancing by the full point count keeps path_start_idx equal to this path's offset in
         // allPoints; pid stays equal to the allPaths index.
         path_start_idx += path_n_points;
         pathArcMap.put(pid, path_arcs);
         pid++;
      }
      processed = true;
   }
   /**
    * A null list gives null rather than an empty list.
    */
   protected List<GeoPoint> createGeoPoints(List<LatLng> points)
   {
      List<GeoPoint> result = null;
      if (points != null)
      {
         result = new ArrayList<GeoPoint>();
         for(LatLng latlng : points)
         {
            result.add(pointFactory.createGeoPoint(latlng.getLat(), latlng.getLng()));
         }
      }
      
      return result;
   }
   
   /**
    * A point ends an arc when another occurrence of its coordinate has a different neighbor pair,
    * so the rings part there. A point with no other occurrence ends an arc only at an open end of
    * its path.
    */
   private boolean isArcEndPoint(int idx, List<Integer> next)
   {
      int kidx = next.get(idx);
      
      if (kidx==idx) //loner
      {
         return (nextPoint(idx)==-1 || prevPoint(idx)==-1);
      }
      do
      {
         if (brokenEdge(kidx,idx))
            return true;
         
         kidx=next.get(kidx);
      }
      while(kidx!=idx);
      return false;
   }
   
   /**
    * Returns an existing arc id, complemented when that arc is reused backwards, or the id of a
    * new arc.
    */
   protected int addEdge(int idx1, int idx2)
   {
      return getOrCreateArcId(getPoints(idx1, idx2));
   }

   /**
    * Joins two point runs into one arc for a ring that wraps past its end. When idx3 equals idx4
    * that single point is appended directly, because getPoints with an end not past its start
    * would walk the whole ring.
    */
   protected int addEdge(int idx1, int idx2, int idx3, int idx4)
   {
      List<LatLng> allPoints = getPoints(idx1, idx2);
      if (idx3 == idx4)
         allPoints.add(this.allPoints.get(idx3));
      else
         allPoints.addAll(getPoints(idx3, idx4));
      return getOrCreateArcId(allPoints);
   }

   /**
    * A mode 2 hit is returned complemented as a reversed use and a mode 1 hit as is; otherwise the
    * points are stored as a new TopoArc and the id from addArc is returned.
    */
   private int getOrCreateArcId(List<LatLng> points)
   {
      int arcNo = arcIndexer.findArcNeighbor(points, 2);
      if (arcNo >= 0) 
      {
         return ~arcNo;
      }
      else
      {
         arcNo = arcIndexer.findArcNeighbor(points, 1);
         if (arcNo >= 0)
         {
            return arcNo;
         }
      }
      return arcIndexer.addArc(new TopoArc(createGeoPoints(points)));
   }

   /**
    * Collects coordinates from startIdx along nextPoint up to endIdx inclusive. When endIdx is not
    * past startIdx, the walk runs to the ring's end, wraps and continues to endIdx. Example: for a
    * ring at indices 10..14 with 14 equal to 10, getPoints(10, 10) gives 10, 11, 12, 13, 14 and
    * stops on the wrap to 11, a closed ring.
    */
   private List<LatLng> getPoints(int startIdx, int endIdx)
   {
      List<LatLng> coordinates = new ArrayList<LatLng>();
      coordinates.add(allPoints.get(startIdx));      
      
      int idx = nextPoint(startIdx);
      
      if (endIdx <= startIdx) 
      {
         //loner - loner
         int lidx = idx;
         while(idx > startIdx)
         {
            coordinates.add(allPoints.get(idx));
            int lastIdx = idx;
            idx = nextPoint(idx);
            // nextPoint returned a smaller index, so the walk has wrapped past the ring's end.
            if (idx < lastIdx)
            {
               break;
            }
         };
         

         while(idx<endIdx)
         {
            coordinates.add(allPoints.get(idx));
            idx = nextPoint(idx);
         }
         
         //there might be a premature break
         if (idx == endIdx) 
         {
            coordinates.add(allPoints.get(endIdx));
         }
      }
      else
      {
         while(idx < endIdx)
         {
            coordinates.add(allPoints.get(idx));
            idx = nextPoint(idx);
         }
         coordinates.add(allPoints.get(endIdx));
      }
      
      return coordinates;
   }
   
   /**
    * Called for two indices with equal coordinates. The rings run together through them when the
    * neighbor coordinates match in the same or the opposite order; otherwise, or when any neighbor
    * is missing at an open ring end, the edge counts as broken.
    */
   private boolean brokenEdge(int idx1, int idx2)
   {
      int n1prev = prevPoint(idx1);
      int n1next = nextPoint(idx1);
      int n2prev = prevPoint(idx2);
      int n2next = nextPoint(idx2);
      if (n1prev != -1 && n1next != -1 && n2prev != -1 && n2next != -1)
      {
         LatLng l1prev = allPoints.get(n1prev);
         LatLng l1next = allPoints.get(n1next);
         LatLng l2prev = allPoints.get(n2prev);
         LatLng l2next = allPoints.get(n2next);
         boolean equ1 = l1prev.equals(l2prev) && l1next.equals(l2next);
         boolean equ2 = l1prev.equals(l2next) && l1next.equals(l2prev);
         return (equ1==false && equ2==false);
      }
      else 
      {
         return true;
      }
   }

   /**
    * Maps a global point index to its path id by subtracting path sizes in order. Example: with
    * sizes 5 and 4, index 6 leaves 1 after the first path and -3 after the second, so path 1. A
    * negative index gives -1, and an index past every point gives allPaths.size(), which callers
    * read as another path.
    */
   private int getPathIndex(int idx)
   {
      if (idx < 0) return -1;
      int pid = 0;
      for(GeoPath path : allPaths)
      {
         int n_points = path.size();
         idx -= n_points;
         if (idx < 0) return pid;
         pid++;
      }
      return pid > allPaths.size() ? -1 : pid;
   }

   /**
    * Inside a path the previous point is idx-1. At a path's first point it wraps to the
    * second-to-last point when the ring is closed, because the last point repeats the first; an
    * open ring gives -1. Example: for a ring at 10..14, prevPoint(10) is 13.
    */
   private int prevPoint(int idx)
   {
      int pid = getPathIndex(idx);
      int other_pid = getPathIndex(idx-1);
      if (pid == other_pid)
         return idx-1;
      int allCnt = allPaths.get(pid).size();
      return samePoint(idx, idx + allCnt - 1) ? idx+allCnt-2 : -1;
   }

   /**
    * Mirror of prevPoint: at a closed ring's last point it wraps to the second point, so
    * nextPoint(14) is 11 for a ring at 10..14; an open ring end gives -1.
    */
   private int nextPoint(int idx)
   {
      int pid = getPathIndex(idx);
      int other_pid = getPathIndex(idx+1);
      if (pid == other_pid)
         return idx+1;
      int allCnt = allPaths.get(pid).size();
      return samePoint(idx, idx - allCnt + 1) ? idx-allCnt+2 : -1;
   }

   private boolean samePoint(int idx1, int idx2)
   {
      if (this.allPoints.get(idx1).equals(allPoints.get(idx2)))
         return true;
      return false;
   }
   
   /**
    * Each non-negative path id opens a new GeoPolygon and each negative id adds a hole ring to the
    * latest one; a hole before any outer ring is dropped. The shape id must have been added, since
    * its path list is iterated without a null check.
    */
   public MultiGeoPolygon getShape(int shapeId)
   {
      List<Integer> mappings = this.shapePathMap.get(shapeId);
      
      boolean holeOn = false;
      GeoPolygon geoPolygon = null;
      MultiGeoPolygon result = new MultiGeoPolygon();
      for(Integer path_id : mappings)
      {
         if (path_id < 0)
         {
            holeOn = true;
         }
         else
         {
            geoPolygon = new GeoPolygon();
            result.addGeoPolygon(geoPolygon);
         }
         
         int ppath_id = holeOn ? -path_id : path_id; 
         List<Integer> path_arcs = this.pathArcMap.get(ppath_id);
         if(geoPolygon != null)
            geoPolygon.addRing(getPolygon(path_arcs));
         
         holeOn = false;
      }
      
      return result;
   }
   
   /**
    * Concatenates the path's arcs into one ring, reading arc idx forward and arc ~idx backward. An
    * arc's first point is skipped when it equals the ring's current last point, so shared
    * junctions appear once; this check applies only once the ring holds two or more points. A
    * non-null f_simp replaces a forward arc by its simplified points first.
    */
   private GeoPath getPolygon(List<Integer> path_arcs, LineSimplification f_simp)
   {
      GeoPath polygon = new GeoPath();
      GeoPoint prevPoint = null;
      
      for(Integer idx : path_arcs)
      {
         int last_idx = polygon.size()-1;
         
         if (idx >= 0)
         {
            TopoArc arc = arcIndexer.getArcAt(idx);
            if (f_simp != null)
            {
               List<LatLng> latlng = f_simp.simplify(arc.getAllLatLngs());
               arc = new TopoArc(createGeoPoints(latlng));
            }
            int size = arc.size();
            for(int gpi = 0; gpi<size; gpi++)
            {
               GeoPoint pnt = arc.getGeoPointAt(gpi);
               if (gpi!=0 || last_idx <= 0 || !polygon.getPointAt(last_idx).getPoint().equals(pnt.getPoint()))
                  polygon.addPoint(arc.getGeoPointAt(gpi));
            }
         }
         else
         {
            TopoArc arc = arcIndexer.getArcAt(~idx);
            int size = arc.size();
            for(int gpi = size-1; gpi>=0; gpi--)
            {
               GeoPoint pnt = arc.getGeoPointAt(gpi);
               if (gpi!=size-1 || last_idx <= 0 || !polygon.getPointAt(last_idx).getPoint().equals(pnt.getPoint()))
                  polygon.addPoint(arc.getGeoPointAt(gpi));
            }
         }
      }
      return polygon;
   }
   private GeoPath getPolygon(List<Integer> path_arcs)
   {
      return getPolygon(path_arcs, null);
   }
   
   /**
    * Joins two rings that use some arcs in opposite directions, dropping those shared arcs. The
    * walk follows A's other arcs, at a shared arc jumps into B just after its partner, follows B
    * up to the next shared arc, then resumes in A after that arc's partner. Each closed loop
    * becomes one arc list; rings with no shared arcs come back unchanged as two lists.
    */
   private List<List<Integer>> mergePaths(List<Integer> Apath, List<Integer> Bpath)
   {
      Map<Integer, Integer> A_path_map = new HashMap<Integer, Integer>();
      Map<Integer, Integer> B_path_map = new HashMap<Integer, Integer>();
      List<List<Integer>> result = new ArrayList<List<Integer>>();
      Set<Integer> lookupA = new HashSet<Integer>(Apath);
      Set<Integer> lookupB = new HashSet<Integer>(Bpath);
      Set<Integer> AllAdded = new HashSet<Integer>();
      List<Integer> current_set = null;

      int plen = Apath.size();
      for(int x=0; x<plen; x++)
      {
         // Records the position in A of every arc whose reverse occurs in B; B_path_map below does
         // the same for B.
         if (lookupB.contains(~Apath.get(x)))
            A_path_map.put(Apath.get(x), x);
      }
      plen = Bpath.size();
      for(int x=0; x<plen; x++)
      {
         if (lookupA.contains(~Bpath.get(x)))
            B_path_map.put(Bpath.get(x), x);
      }
         
      if (A_path_map.size() == 0 || B_path_map.size() == 0)
      {
         result.add(Apath);
         result.add(Bpath);
         return result;
      }
      
      int startIdx = 0;
      int nextIdx = 0;
      int currentIdx = 0;
      boolean forwardA = true;
      int Asize = Apath.size();
      int Bsize = Bpath.size();
      boolean on_other_ring = false;
      current_set = new ArrayList<Integer>();
      while(startIdx < Asize)
      {
         // Skips a start on an arc already placed in an output ring, or on a shared arc other than
         // at index 0, since shared arcs never go into the output.
         if (A_path_map.containsKey(Apath.get(startIdx)) && startIdx == currentIdx && startIdx != 0 || AllAdded.contains(Apath.get(startIdx)))
         {
            startIdx++;
            currentIdx = startIdx;
            continue;
         }
         while (currentIdx < Asize && !A_path_map.containsKey(Apath.get(currentIdx)))
         {
            current_set.add(Apath.get(currentIdx));
            AllAdded.add(Apath.get(currentIdx));
            currentIdx++;
         }
         
         if (forwardA)
            startIdx = currentIdx;
         
         if (currentIdx < Asize)
         {
            //continue along B from the arc shared with A
            nextIdx = B_path_map.get(~Apath.get(currentIdx)) + 1;
            // B is treated as circular, wrapping back to index 0.
            if (nextIdx >= Bsize)
               nextIdx = 0;
            on_other_ring = false;
            while (!B_path_map.containsKey(Bpath.get(nextIdx)))
            {
               on_other_ring = true;
               current_set.add(Bpath.get(nextIdx));
               nextIdx = nextIdx + 1;
               if (nextIdx >= Bsize)
                  nextIdx=0;
            }
            // Resumes on A just after the partner of the shared arc that ended the run through B.
            currentIdx = A_path_map.get(~Bpath.get(nextIdx)) + 1;
         }

         // The loop closes when A is exhausted or the walk meets an arc it already collected; the
         // loop is kept only if it passed through B, and a fresh list starts at the next position.
         if (currentIdx >= Asize || current_set.contains(Apath.get(currentIdx)))
         {
            if (on_other_ring){
               result.add(current_set);
               current_set = null;
            }
            current_set = new ArrayList<Integer>();
            startIdx++;
            currentIdx = startIdx;
            forwardA = true;
         }
         else
         {
            forwardA = false; 
         }
      }
      // A run still open when A is exhausted is kept as its own ring.
      if (current_set != null && current_set.size() != 0)
      {
         result.add(current_set);
      }
      
      return result;
      
   }
   
   /**
    * True when any arc of A occurs reversed in B, the case mergePaths can join.
    */
   private boolean mergeable(List<Integer> Apath, List<Integer> Bpath)
   {
      Set<Integer> lookup = new HashSet<Integer>(Bpath);
      int pathSize = Apath.size();
      for(int x=0; x < pathSize; x++)
      {
         if (lookup.contains(~Apath.get(x)))
            return true;
      }
      return false;
   }
   
   /**
    * Folds the polygons of B into the running list one at a time, so each later polygon can merge
    * with results of earlier merges.
    */
   private List<List<Integer>> mergeMultiPolygon(List<List<Integer>> Apolys, List<List<Integer>> Bpolygons, Map<Integer, List<Integer>> curArcMap)
   {
      List<List<Integer>> partTotal = Apolys;
      for(int i=0; i<Bpolygons.size(); i++)
      {
         partTotal = mergeIntoMultiPolygon(partTotal, Bpolygons.get(i), curArcMap);
      }
      return partTotal;
      
   }
   
   /**
    * Tries NextPoly against each existing polygon: a merge gives one polygon that replaces
    * NextPoly and can go on absorbing further polygons, while a polygon that stays separate, shown
    * by two results, is kept as it is. The final NextPoly is appended last.
    */
   private List<List<Integer>> mergeIntoMultiPolygon(List<List<Integer>> Apolys, 
                                                     List<Integer> APoly,
                                                     Map<Integer, List<Integer>> curArcMap)
   {
      List<Integer> NextPoly = APoly;
      List<List<Integer>> allNotMerged = new ArrayList<List<Integer>>();
      for (List<Integer> Apoly : Apolys)
      {
         List<List<Integer>> merged = mergePolygon(Apoly, NextPoly, curArcMap);
         if (merged.size() > 1)
         {
            allNotMerged.add(Apoly);
         }
         else
         {
            NextPoly = merged.get(0);
         }
      }
      allNotMerged.add(NextPoly);
      return allNotMerged;
   }
   /**
    * Takes the ring's orientation in the lng/lat plane from the turn at its extreme vertex, which
    * is always convex: lowest latitude, ties going to the larger longitude. The closing duplicate
    * point is left out. The sum is twice the signed triangle area, positive when counterclockwise.
    * Example: prev (lng 0, lat 1), current (1, 0), next (2, 1) gives -1 + 2 + 1 = 2, so false.
    */
   private boolean isClockWise(List<Integer> path)
   {
      GeoPath polygon = this.getPolygon(path);
      
      if (polygon.size() < 3) return false;
      
      int maxIdx = 0;
      int ptSize = polygon.size()-1;
      double maxLat = polygon.getPointAt(maxIdx).getPoint().getLat();
      double maxLng = polygon.getPointAt(maxIdx).getPoint().getLng();
      
      for(int i=0; i<ptSize; i++)
      {
         double plat = polygon.getPointAt(i).getPoint().getLat();
         double plng = polygon.getPointAt(i).getPoint().getLng();
         if (plat < maxLat || plat == maxLat && plng > maxLng)
         {
            maxIdx = i;
            maxLat = plat;
            maxLng = plng;
         }
      }
      
      double prevPoint[] = new double[2];
      double curPoint[] = new double[2];
      double nextPoint[] = new double[2];
      
      // Modular neighbors wrap within the ring without its closing point, so a vertex at index 0
      // takes ptSize-1 as its predecessor.
      int prevIdx = (maxIdx+ptSize-1)%ptSize;
      int nextIdx = (maxIdx+1)%ptSize;
      
      prevPoint[0] = polygon.getPointAt(prevIdx).getPoint().getLng();
      prevPoint[1] = polygon.getPointAt(prevIdx).getPoint().getLat();

      curPoint[0] = polygon.getPointAt(maxIdx).getPoint().getLng();
      curPoint[1] = polygon.getPointAt(maxIdx).getPoint().getLat();

      nextPoint[0] = polygon.getPointAt(nextIdx).getPoint().getLng();
      nextPoint[1] = polygon.getPointAt(nextIdx).getPoint().getLat();
      
      double area = prevPoint[0] * curPoint[1] - prevPoint[1] * curPoint[0] +
                    prevPoint[1] * nextPoint[0] - prevPoint[0] * nextPoint[1] +
                    curPoint[0] * nextPoint[1] - nextPoint[0] * curPoint[1];
      
      return area <= 0; // collinearity imaginable, default to clockwise
   }
   
   /**
    * Polygons here are path id lists, outer ring first and then negative hole ids, with arcs in
    * curPathMap. When the outer rings share arcs, merged rings get new ids at curPathMap.size(),
    * the next unused id since keys run 0..size-1; the last clockwise ring becomes the outer ring,
    * else ring 0, and the rest plus both inputs' holes become holes. Otherwise one polygon may
    * fill a hole of the other. Two results mean no merge.
    */
   private List<List<Integer>> mergePolygon(List<Integer> APoly, List<Integer> BPoly, Map<Integer, List<Integer>> curPathMap)
   {
      List<Integer> Apath = curPathMap.get(APoly.get(0));
      List<Integer> Bpath = curPathMap.get(BPoly.get(0));
      
      List<List<Integer>> result = new ArrayList<List<Integer>>();
      
      if (mergeable(Apath, Bpath))
      {
         List<List<Integer>> merged = mergePaths(Apath, Bpath);
         int outerRingIdx = 0;
         int mergedSize = merged.size();
         for(int mi=0; mi < mergedSize; mi++)
         {
            if (isClockWise(merged.get(mi))) 
            {
               outerRingIdx = mi;
            }
         }
         List<Integer> mainPoly = new ArrayList<Integer>();
         result.add(mainPoly);
         mainPoly.add(curPathMap.size());
         curPathMap.put(curPathMap.size(), merged.get(outerRingIdx));
        
         for(int mi=0; mi < mergedSize; mi++)
         {
            //add all others to the current poly as holes
            if (mi != outerRingIdx)
            {
               mainPoly.add(-curPathMap.size());
               curPathMap.put(curPathMap.size(), merged.get(mi));
            }
         }

         for(int ai=1; ai<APoly.size(); ai++)
            mainPoly.add(APoly.get(ai));
         for(int bi=1; bi<BPoly.size(); bi++)
            mainPoly.add(BPoly.get(bi));
      }
      else
      {
         // innerMerge returns false once it has merged; the second call tries B's holes against
         // A's outer ring.
         boolean needFinalizeA = true;
         needFinalizeA = this.innerMerge(APoly, Bpath, result, curPathMap);
         if (needFinalizeA)
            needFinalizeA = this.innerMerge(BPoly, Apath, result, curPathMap);
         
         if (needFinalizeA)
         {
            result.add(APoly);
            result.add(BPoly);
         }
      }
      
      return result;
      
   }
   
   /**
    * Works on a copy of the polygon. The first hole whose arcs B's outer ring uses reversed is
    * replaced by the first ring mergePaths returns, stored under a new id, and the changed copy
    * goes to outList. Returns true when no hole matched.
    */
   private boolean innerMerge(List<Integer> Apoly, List<Integer> BCurrentPath, List<List<Integer>>outList, Map<Integer, List<Integer>> curPathMap)
   {
      List<Integer> C_APoly = new ArrayList<Integer>();
      for(int ai=0; ai<Apoly.size(); ai++)
         C_APoly.add(Apoly.get(ai));
      for(int holeIdx=1; holeIdx<C_APoly.size(); holeIdx++)
      {
         if (this.mergeable(BCurrentPath, curPathMap.get(-C_APoly.get(holeIdx))))
         {
            List<List<Integer>> pathMerge = this.mergePaths(BCurrentPath, curPathMap.get(-C_APoly.get(holeIdx)));
            C_APoly.remove(holeIdx);
            C_APoly.add(-curPathMap.size());
            curPathMap.put(curPathMap.size(), pathMerge.get(0));
            outList.add(C_APoly);
            return false;
         }
      }
      return true;
   }

   /**
    * curArcMap starts as a copy of pathArcMap, so ring ids created while merging never alter the
    * stored topology. Each shape's path list is split into polygons at every positive id, each
    * outer ring keeping the holes that follow it; the first shape seeds the result and later
    * shapes merge into it. Ring ids lose their sign when rings are built.
    */
   public MultiGeoPolygon getShape (ArrayList<Integer> indexes, LineSimplification f_simp)
   {
      List<List<Integer>> curShp = null;
      MultiGeoPolygon finalResult = new MultiGeoPolygon();
      Map<Integer, List<Integer>> curArcMap = new HashMap<Integer, List<Integer>>(pathArcMap);
      int idxLen = indexes.size();
      for(int idx = 0; idx < idxLen; idx++)
      {
         List<Integer> entry = shapePathMap.get(indexes.get(idx));
         List<List<Integer>> allPolygons = new ArrayList<List<Integer>>();
         List<Integer> currentPoly = new ArrayList<Integer>();

         //add first item
         currentPoly.add(entry.get(0));
         for(int i=1; i<entry.size(); i++)
         {
            if (entry.get(i) > 0)
            {
               allPolygons.add(currentPoly);
               currentPoly = new ArrayList<Integer>();
            }
            currentPoly.add(entry.get(i));
         }
         allPolygons.add(currentPoly);
         if (curShp==null)
         {
            curShp = allPolygons;
         }
         else
         {
            curShp = this.mergeMultiPolygon(curShp, allPolygons, curArcMap);
         }
      }
      
      if (curShp != null)
      {
         for(int polyIdx=0; polyIdx < curShp.size(); polyIdx++)
         {
            GeoPolygon gp = new GeoPolygon();
            for(int ringIdx=0; ringIdx < curShp.get(polyIdx).size(); ringIdx++)
            {
               gp.addRing(this.getPolygon(curArcMap.get(Math.abs(curShp.get(polyIdx).get(ringIdx)))));
            }
            finalResult.addGeoPolygon(gp);
         }
      }
      
      return finalResult;
   }

   /**
    * Same rebuild as getShape(int) with each forward arc passed through f_simp; holes before any
    * outer ring are dropped.
    */
   public MultiGeoPolygon getShape (int index, LineSimplification f_simp)
   {
      List<Integer> mappings = this.shapePathMap.get(index);
      GeoPolygon geoPolygon = null;
      MultiGeoPolygon result = new MultiGeoPolygon();
      for(Integer path_id : mappings)
      {
         List<Integer> path_arcs = null;
         if (path_id >= 0)
         {
            path_arcs = this.pathArcMap.get(path_id);
            geoPolygon = new GeoPolygon();
            geoPolygon.addRing(getPolygon(path_arcs, f_simp));
            result.addGeoPolygon(geoPolygon);
         }
         else
         {
            path_arcs = this.pathArcMap.get(-path_id);
            if (geoPolygon != null)
               geoPolygon.addRing(getPolygon(path_arcs, f_simp));
         }
      }
      
      return result;
   }
}
