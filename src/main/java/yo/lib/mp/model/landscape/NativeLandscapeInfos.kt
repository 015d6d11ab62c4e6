/*
 * Holds a fixed table of built-in landscape descriptions and registers them with
 * LandscapeInfoCollection. Each entry is JSON-like text in a raw string, mostly with unquoted keys
 * and numbers written as strings, wrapped in a NativeLandscapeDescription. load turns each
 * description into an info through createInfo, changes trial settings for two ids, then puts the
 * info into the collection in array order. Within this object, load is the only place that fills
 * the collection, so it must run before anything reads these landscapes from it.
 */
package yo.lib.mp.model.landscape

import util.DebugFlags

object NativeLandscapeInfos {
    const val IS_VILLAGE_ALPHA = true
    const val ASSETS_SHARE_PATH = "landscape/share"

    private val descriptions: Array<NativeLandscapeDescription> = arrayOf(
            NativeLandscapeDescription("""{
    name:"Village", 
    type:"plugin", 
    id:"com.yowindow.village",
    width:"960", 
    height:"960", 
    horizonLevel:"545",
    "overlayCopyrightBar": "true",
	portrait:{
		pivot:{
			x:"420",
			y:"720"
		},
		undisclosedSize: {
			width:"540",
			height:"0"
		}
	},
    landscape: {
        pivot:{
			x:"480",
			y:"720"
		},
        undisclosedSize: {
            width:"960",
            height:"0"
        }
    },
about:"(C) Example Studio
Art: Alan Smith
Programming: Peter Brown"
}"""), NativeLandscapeDescription("""{
    name:"Experiment", 
    type:"plugin", 
    id:"com.yowindow.village2",
    width:"960", 
    height:"960", 
    horizonLevel:"650",
    yMinPan:"180",
    "overlayCopyrightBar": "true",
	portrait:{
		pivot:{
			x:"450",
			y:"750"
		},
		undisclosedSize: {
			width:"310",
			height:"0"
		}
	},
    landscape:{
		pivot: {
			x: "480",
			y:"750"
        },
        undisclosedSize: {
            width:"720",
            height:"0"
        }
    },
        "propertiesUi": [
            {
                "type": "checkBox",
                "id": "navGraph",
                "label": "Navigation graph",
                "default": "false",
                "development": "true"
            },
            {
                "type": "checkBox",
                "id": "showMoodIndicator",
                "label": "Mood indicator",
                "default": "false",
                "development": "true"
            }
        ]
        ,
        "actions": [
            "#a",
            "#b",
            "#c",
            "#d",
            "#kite",
            "mona",
            "#cat",
            "#cat_turns",
            "#turns",
            "milk",
            "pig_chase",
            "snowman",
            "skating",
            "ski",
            "cup",
            "book",
            "sleigh",
            "tractor",
            "balalayka",
            "guitar",
            "artist",
            "bench",
            "dog",
            "dog_play",
            "cow",
            "horse",
            "tamburin",
            "cart",
            "fish",
            "bucket",
            "workout",
            "yoga",
            "tree",
            "mushroom",
            "thinking",
            "sunbathe",
            "swim",
            "duck",
            "spade",
            "scythe",
            "axe"
        ],

about:"(C) Example Studio
Art: Alan Smith, Mary Jones
Programming: Peter Brown"
}"""), NativeLandscapeDescription("""{
    name: "Town", 
    type: "plugin", 
    id: "com.yowindow.town",
    width: "1786", 
    height: "1200", 
    horizonLevel: "388",
    hudConflictLevel : "731",
    "overlayCopyrightBar": "true",
    about: "(C) Example Studio
Art: Laura White, Alan Smith, Eric Green, Mary Jones
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"893",
			y:"748"
		},
		undisclosedSize: {
			width:"800",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{
    name: "Americana", 
    type: "plugin", 
    id: "com.yowindow.americana",
    width: "1800", 
    height: "1200", 
    horizonLevel: "315",
    hudConflictLevel : "740",
    "overlayCopyrightBar": "true",
    about: "(C) Example Studio
Art: Tina Black, Evan L. Gray
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"900",
			y:"700"
		},
		undisclosedSize: {
			width:"800",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{
    name: "Station", 
    type: "plugin", 
    id: "com.yowindow.station",
    width: "1800", 
    height: "1200", 
    horizonLevel: "360",
    hudConflictLevel : "740",
    "overlayCopyrightBar": "true",
    about: "(C) Example Studio
Art: Tina Black, Evan L. Gray
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"900",
			y:"700"
		},
		undisclosedSize: {
			width:"800",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{
                name: "Valley", 
                type: "plugin", 
                id: "com.yowindow.valley",
   width: "1280", 
   height: "960", 
   horizonLevel: "310",
   "overlayCopyrightBar": "true",
   about: "(C) Example Studio
Art: Alan Smith, Adam Clark
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"570",
			y:"520"
		},
		undisclosedSize: {
			width:"640",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{name: "Seaside", type: "plugin", id: "com.yowindow.seaside",
    width: "1280", 
    height: "960", 
    horizonLevel: "275",
    "overlayCopyrightBar": "true",
    about: "(C) Example Studio
Art: Adam Clark, Alan Smith
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"640",
			y:"520"
		},
		undisclosedSize: {
			width:"640",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{
        name: "Airport", 
        type: "plugin", 
        id: "com.yowindow.airport",
        width: "1600", 
        height: "960", 
        horizonLevel: "566",
        "overlayCopyrightBar": "true",
        about: "(C) Example Studio
Art: Laura White, Alan Smith
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"800",
			y:"520"
		},
		undisclosedSize: {
			width:"640",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""{name: "Pagoda", type: "plugin", id: "com.yowindow.oriental",
   width: "1280", 
   height: "1400", 
   horizonLevel: "795",
   "overlayCopyrightBar": "true",
   about: "(C) Example Studio
Art: Laura White, Alan Smith
Programming: Peter Brown",
	portrait:{
		pivot:{
			x:"680",
			y:"960"
		},
		undisclosedSize: {
			width:"800",
			height:"0"
		}
	}
}"""), NativeLandscapeDescription("""
{
    name:"Ocean", 
    type:"plugin", 
    id:"com.yowindow.ocean",
    width:"960", 
    height:"200", 
    horizonLevel:"0",
    yMaxPan:"150",
    "overlayCopyrightBar": "true",
    about:"(C) Example Studio",
	portrait:{
		pivot:{
			x:"480",
			y:"178"
		},
		undisclosedSize: {
			width:"400",
			height:"0"
		}
	},
	landscape:{
		pivot:{
			x:"480",
			y:"178"
		},
		undisclosedSize: {
			width:"960",
			height:"0"
		}
	},
    "water": {
        "type": "ocean",
        "horizonLevel": 0,
        "cameraAltitudeMeters": 10,
        "cameraFieldOfViewDegrees": 70,
        "reflectionShift": 0.0,
        "oceanFlowDirectionDegrees" : 0,
        "color":"#0d6ea6"
    },
    "propertiesUi": [
        {
            "type": "checkBox",
            "id": "fishAndShips",
            "label": "Fish and ships",
            "default": "true"
        },
        {
            "type": "checkBox",
            "id": "sand",
            "label": "Sand",
            "default": "true"
        }
        ,
        {
            "type": "checkBox",
            "id": "ice",
            "label": "Ice",
            "default": "false"
        }
    ],
    "surpriseMenuUi": [
        {
            "id": "titanic",
            "label": "Titanic",
            "emoji": "${"\uD83D\uDEF3"}"
        },
        {
            "id": "yellowSubmarine",
            "label": "Yellow submarine",
            "emoji": "${"\uD83C\uDF3C"}"
        }
    ]
    
}"""), NativeLandscapeDescription("""{name: "Sky", type: "plugin", id: "com.yowindow.sky",
        width: "1280", height: "1280",
       "overlayCopyrightBar": "true",
   about: "(C) Example Studio
Art: Alan Smith
Programming: Peter Brown"
}""")
    )

    /**
     * For each description, in array order, this creates an info, sets the per-id trial fields,
     * and only then stores it. Each info therefore enters the collection with its trial settings
     * already changed. Calling load again repeats all of this for every description.
     */
    fun load() {
        for (description in descriptions) {
            val info = description.createInfo()
            // The id is compared by string equality with the value the info reports. Any other id
            // keeps whatever trial values createInfo produced.
            if ("com.yowindow.station" == info.id) {
                // This gives a trial counter of 7 and turns off the rewarded trial for this id.
                // The ocean branch below sets the same two values.
                info.trialDaysCounter = 7
                info.rewardedTrial = false
            }
            // This check is separate from the station check, not an else branch. An info can match
            // at most one id, so both blocks never run for the same info.
            if ("com.yowindow.ocean" == info.id) {
                info.trialDaysCounter = 7
                info.rewardedTrial = false
            }
            // Naming a Kotlin object as an expression forces its initializer to run on first
            // access. That is the only effect this branch can have.
            if (info.id == "com.yowindow.village2") {
                // Only touches the DebugFlags object; no extra setup is applied here
                DebugFlags
            }
            // Every description reaches this call, whether or not an id branch matched. The
            // collection receives infos in the same order as the descriptions array.
            LandscapeInfoCollection.put(info)
        }
    }
}
