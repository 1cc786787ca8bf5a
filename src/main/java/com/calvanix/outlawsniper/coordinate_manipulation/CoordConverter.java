package com.calvanix.outlawsniper.coordinate_manipulation;

/**
 * Maps between world and screen space so that the camera's world position lands at the centre of
 * the screen.
 */
public class CoordConverter
{    
	int screenWidth;
	int screenHeight;

	public CoordConverter(int w, int h) 
	{
		screenWidth = w;
		screenHeight = h;
	}
	
	/**
	 * Converts from world coordinates to screen coordinates
	 * 
	 * @param viewport_in_world_coords	This essentially represents the position of the CAMERA
	 * @param obj_in_world_coords		The world coordinates of an object we want to convert 
	 * 										to screen coordinates
	 * 										
	 * @return			Returns the object's coordinates as they would appear on the screen 
	 */
	public Coord fromWorldToScreen(Coord viewport_in_world_coords, Coord obj_in_world_coords)
	{		
		// The camera sits at the screen centre. For example, on an 800x480 screen with the camera
		// at (1000,500), an object at (1100,500) maps to (500,240). Odd sizes round down: 801/2
		// gives 400.
		return new Coord(obj_in_world_coords.x - viewport_in_world_coords.x + screenWidth/2,
				obj_in_world_coords.y - viewport_in_world_coords.y + screenHeight/2);
	}
	
	/**
	 * Converts from screen coordinates to world coordinates
	 * 
	 * @param viewport_in_world_coords	This essentially represents the position of the CAMERA
	 * @param obj_in_screen_coords		The screen coordinates of an object we want to convert 
	 * 										to world coordinates
	 * 										
	 * @return			Returns the object's coordinates in the world 
	 */	
	public Coord fromScreenToWorld(Coord viewport_in_world_coords, Coord obj_in_screen_coords)
	{
		// This is the exact inverse of fromWorldToScreen, because the same halved sizes are
		// subtracted here.
		return new Coord(viewport_in_world_coords.x+obj_in_screen_coords.x-screenWidth/2,
				viewport_in_world_coords.y + obj_in_screen_coords.y - screenHeight/2);
	}
}
