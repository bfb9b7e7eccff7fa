/*
 * Parses a JSON file of named rigid-body shapes once, in the constructor, into RigidBody models
 * keyed by name. The models hold only raw floats, so attachFixture can later turn the same model
 * into Box2D fixtures at any scale on any body. Each call creates its shapes, adds one fixture per
 * polygon and per circle, and disposes the shapes before returning.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Reads the named physics bodies of a level file and attaches them to Box2D bodies. The file holds
 * {"rigidBodies":[{"name", "polygons":[[{"x","y"},...],...], "circles":[{"cx","cy","r"},...]}]};
 * each polygon must be convex with at most 8 vertices.
 */
public class BodyEditorLoader {
	/**
	 * Each model is stored as flat float arrays ready to be scaled; ObjectMap.put means a later
	 * body with the same name replaces the earlier one.
	 */
	private final ObjectMap<String, RigidBody> bodies = new ObjectMap<>();

	public BodyEditorLoader(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		for (JsonValue bodyJson : root.get("rigidBodies")) {
			RigidBody body = new RigidBody();
			JsonValue polygons = bodyJson.get("polygons");
			if (polygons != null) {
				for (JsonValue polygonJson : polygons) {
					// Vertices are flattened as x, y pairs, so a polygon with 4 points becomes 8
					// floats.
					float[] vertices = new float[polygonJson.size * 2];
					int i = 0;
					for (JsonValue vertex : polygonJson) {
						vertices[i++] = vertex.getFloat("x");
						vertices[i++] = vertex.getFloat("y");
					}
					body.polygons.add(vertices);
				}
			}
			JsonValue circles = bodyJson.get("circles");
			if (circles != null)
				for (JsonValue circle : circles)
					body.circles.add(new float[] {circle.getFloat("cx"), circle.getFloat("cy"), circle.getFloat("r")});
			bodies.put(bodyJson.getString("name"), body);
		}
	}

	/**
	 * Adds one fixture per polygon and circle of the named body, its coordinates multiplied by
	 * scale. The fixtureDef's shape is replaced.
	 */
	public void attachFixture(Body body, String name, FixtureDef fixtureDef, float scale) {
		// An unknown name fails loudly instead of leaving the body without fixtures.
		RigidBody model = bodies.get(name);
		if (model == null)
			throw new GdxRuntimeException("No body named " + name);

		// A single shape is reused for every polygon; Box2D copies the shape into each fixture it
		// creates, so refilling it afterwards does not change fixtures already made.
		PolygonShape polygonShape = new PolygonShape();
		for (float[] polygon : model.polygons) {
			float[] vertices = new float[polygon.length];
			for (int i = 0; i < polygon.length; i += 2) {
				vertices[i] = polygon[i] * scale;
				vertices[i + 1] = polygon[i + 1] * scale;
			}
			polygonShape.set(vertices);
			fixtureDef.shape = polygonShape;
			body.createFixture(fixtureDef);
		}
		polygonShape.dispose();

		CircleShape circleShape = new CircleShape();
		for (float[] circle : model.circles) {
			// Circle entries are laid out as cx, cy, r, and the position and radius are both
			// scaled.
			circleShape.setPosition(new Vector2(circle[0] * scale, circle[1] * scale));
			circleShape.setRadius(circle[2] * scale);
			fixtureDef.shape = circleShape;
			body.createFixture(fixtureDef);
		}
		circleShape.dispose();
		// Both shapes have been disposed, so the reference is cleared rather than left pointing at
		// a freed shape.
		fixtureDef.shape = null;
	}

	private static class RigidBody {
		final Array<float[]> polygons = new Array<>();
		final Array<float[]> circles = new Array<>();
	}
}
