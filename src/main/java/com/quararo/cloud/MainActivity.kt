/*
 * Shows a three-tab monitoring console on Android, fed by a polling loop. MainApp keeps platform
 * stats, devices and alerts in Compose state and refills them from SupabaseRepo in a loop that
 * never ends on its own. It then picks one of three screen composables by the selected tab. Each
 * screen gets the current snapshot and the Scaffold padding and only draws it; none of them fetch
 * or change data. The alert list also drives the warning badge on the navigation bar.
 */
package com.quararo.cloud

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quararo.cloud.data.CloudAlert
import com.quararo.cloud.data.Device
import com.quararo.cloud.data.PlatformStats
import com.quararo.cloud.data.SupabaseRepo
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MainApp keeps its state with remember rather than rememberSaveable, so recreating the
        // activity resets the tab to 0 and clears the data until the next fetch.
        setContent { MainApp() }
    }
}

val SaGreen = Color(0xFF007A4B)
val SaGold = Color(0xFFFFB612)
val SaRed = Color(0xFFDE3831)
/**
 * Dark is private and is used only as the Scaffold background. The other colors are top-level
 * public values.
 */
private val Dark = Color(0xFF0A0A0A)
/**
 * Panel fills the overview and device cards, and Line draws the one-pixel divider under the title.
 */
val Panel = Color(0xFF1B1B1B)
val Line = Color(0xFF2E2E2E)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainApp() {
    var stats by remember { mutableStateOf<PlatformStats?>(null) }
    var devices by remember { mutableStateOf(emptyList<Device>()) }
    var alerts by remember { mutableStateOf(emptyList<CloudAlert>()) }
    // The values 0, 1 and 2 map to Overview, Devices and Alerts, in both the nav items and the
    // when below.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Refresh all data every 30 seconds; failures are ignored until the next round
    LaunchedEffect(Unit) {
        // The first fetch runs at once and the wait comes after it. The loop stops only when
        // MainApp leaves composition and the effect's coroutine is cancelled.
        while (true) {
            try {
                // The three calls run in order inside one try. If getStats throws, devices and
                // alerts keep their previous values. If getDevices throws, the new stats stay but
                // alerts is not refreshed.
                stats = SupabaseRepo.getStats()
                devices = SupabaseRepo.getDevices()
                alerts = SupabaseRepo.getAlerts()
            } catch (e: Exception) { }
            delay(30_000)
        }
    }

    Scaffold(
        topBar = {
            Column(Modifier.fillMaxWidth()) {
                Text("Cloud Console", Modifier.padding(16.dp), color = SaGold,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Box(Modifier.fillMaxWidth().height(1.dp).background(Line))
            }
        },
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF141414)) {
                val itemColors = NavigationBarItemDefaults.colors(
                    selectedIconColor=SaGold, unselectedIconColor=Color.Gray,
                    selectedTextColor=SaGold, unselectedTextColor=Color.Gray,
                    indicatorColor=Color(0xFF2D3340)
                )
                NavigationBarItem(selected = selectedTab==0, onClick={selectedTab=0},
                    icon={Text("📊")}, label={Text("Overview")}, colors=itemColors)
                NavigationBarItem(selected = selectedTab==1, onClick={selectedTab=1},
                    icon={Text("🖥️")}, label={Text("Devices")}, colors=itemColors)
                NavigationBarItem(selected = selectedTab==2, onClick={selectedTab=2},
                    icon={
                        BadgedBox(badge={ if (alerts.any{it.severity=="crisis"}) Badge{Text("!",color=Color.White)} }) {
                            Text("🚨")
                        }
                    }, label={Text("Alerts")},
                    colors=itemColors)
            }
        },
        containerColor = Dark
    ) { padding ->
        when (selectedTab) {
            // Applying the Scaffold padding keeps each screen's content clear of the top and
            // bottom bars.
            0 -> OverviewScreen(stats, Modifier.padding(padding))
            1 -> DeviceList(devices, Modifier.padding(padding))
            2 -> AlertList(alerts, Modifier.padding(padding))
        }
    }
}

@Composable
fun OverviewScreen(stats: PlatformStats?, modifier: Modifier = Modifier) {
    // Before the first successful getStats, stats is null and every card shows 0. After that, a
    // failed refresh leaves the last values on screen.
    val items = listOf(
        "Customers" to (stats?.totalCustomers ?: 0),
        "Devices" to (stats?.totalDevices ?: 0),
        "Online now" to (stats?.onlineDevices ?: 0),
        "Open alerts" to (stats?.openAlerts ?: 0),
    )
    LazyColumn(modifier.fillMaxSize().padding(12.dp),
        verticalArrangement=Arrangement.spacedBy(10.dp)) {
        // Each Pair is destructured into label and value, and the number is drawn above its label.
        items(items) { (label,value) ->
            Card(colors=CardDefaults.cardColors(containerColor=Panel),
                shape=RoundedCornerShape(10.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text(value.toString(), fontSize=32.sp, fontWeight=FontWeight.Bold,
                        color=SaGold)
                    Text(label, fontSize=13.sp, color=Color.Gray)
                }
            }
        }
    }
}

@Composable
fun DeviceList(devices: List<Device>, modifier: Modifier = Modifier) {
    LazyColumn(modifier.fillMaxSize().padding(12.dp),
        verticalArrangement=Arrangement.spacedBy(10.dp)) {
        items(devices) { d ->
            val color = if(d.online) SaGreen else Color.Gray
            Card(colors=CardDefaults.cardColors(containerColor=Panel),
                shape=RoundedCornerShape(10.dp)) {
                Row(Modifier.padding(14.dp), verticalAlignment=Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).clip(CircleShape).background(color))
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        // The customer's name is preferred, then the device name, then the serial.
                        Text(d.customerName ?: d.name ?: d.serial, fontWeight=FontWeight.SemiBold,
                            color=Color.White, fontSize=13.sp)
                        // The second line shows the OS label and then the hostname, falling back
                        // to the IP address and then to "?".
                        Text("${d.getOsLabel()} · ${d.hostname ?: d.ipAddress ?: "?"}",
                            fontSize=11.sp, color=Color.Gray)
                    }
                    Column(horizontalAlignment=Alignment.End) {
                        // toInt truncates, while the red check uses the raw float. So 80.5
                        // displays as "CPU 80%" but is colored red, and a null value shows "CPU
                        // 0%" in light gray.
                        Text("CPU ${d.cpuPercent?.toInt() ?: 0}%",
                            fontSize=12.sp, color=if((d.cpuPercent?:0f)>80f) SaRed else Color.LightGray)
                        Text("MEM ${d.memPercent?.toInt() ?: 0}%",
                            fontSize=11.sp, color=Color.Gray)
                    }
                }
            }
        }
    }
}

@Composable
fun AlertList(alerts: List<CloudAlert>, modifier: Modifier = Modifier) {
    LazyColumn(modifier.fillMaxSize().padding(12.dp),
        verticalArrangement=Arrangement.spacedBy(10.dp)) {
        items(alerts) { a ->
            val col = when(a.severity) { "crisis"->SaRed; "warning"->SaGold; else->Color.Gray }
            Card(colors=CardDefaults.cardColors(containerColor=Color(0xFF140E0E)),
                border=BorderStroke(1.dp,col),
                shape=RoundedCornerShape(8.dp)) {
                Column(Modifier.padding(12.dp)) {
                    // A null severity prints as "[null]". A missing device name leaves nothing after
                    // the bracket.
                    Text("[${a.severity?.uppercase()}] ${a.deviceName ?: ""}",
                        fontWeight=FontWeight.Bold, fontSize=12.sp, color=col)
                    Spacer(Modifier.height(4.dp))
                    // A null message draws an empty line, so the card keeps its height layout.
                    Text(a.message ?: "", fontSize=11.sp, color=Color.LightGray)
                }
            }
        }
    }
}
