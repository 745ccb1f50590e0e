package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
  @Before
  public void resetEngine()
  {
    ShadowNativeBindings.reset();
  }

  @Test
  public void appStartsThroughTheManifestAndTheEngineIsCreatedStartedAndResumed()
  {
    Application application = RuntimeEnvironment.getApplication();
    assertTrue(application instanceof HorqueApplication);

    HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().windowFocusChanged(true).get();

    assertEquals(activity, HorqueActivity.getInstance());
    List<String> lifecycle = new ArrayList<String>();
    for (String line : ShadowNativeBindings.lines())
      if (line.equals("OnCreate") || line.equals("OnStart") || line.equals("OnResume"))
        lifecycle.add(line);
    assertEquals(List.of("OnCreate", "OnStart", "OnResume"), lifecycle);
  }
}
