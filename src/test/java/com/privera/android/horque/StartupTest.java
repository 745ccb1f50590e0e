/*
 * Checks that Robolectric creates the manifest's application class, and that starting the game
 * makes the activity the shared instance and passes exactly OnCreate, OnStart and OnResume to the
 * engine, in that order, whatever other lines it records.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StartupTest extends GameTestBase
{
  @Test
  public void appStartsThroughTheManifestAndTheEngineIsCreatedStartedAndResumed()
  {
    assertTrue(RuntimeEnvironment.getApplication() instanceof HorqueApplication);

    startGame();

    assertEquals(activity, HorqueActivity.getInstance());
    List<String> lifecycle = new ArrayList<String>();
    for (String line : ShadowNativeBindings.lines())
      if (line.equals("OnCreate") || line.equals("OnStart") || line.equals("OnResume"))
        lifecycle.add(line);
    assertEquals(List.of("OnCreate", "OnStart", "OnResume"), lifecycle);
  }
}
